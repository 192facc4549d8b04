package fr.garbelia.myaatm.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * This exception is thrown whenever a user tries to access a password protected resource and he has not been
 * successfully authenticated.
 * 
 */
public class NotAuthorisedWebException extends WebApplicationException
{
    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception. The information displayed to the user is the default 401 HTTP message.
     */
    public NotAuthorisedWebException()
    {
        // An empty error collection still gives a 401 body, just with no messages.
        this(ErrorCollection.of());
    }

    /**
     * Creates the exception with the specified errors. The information displayed to the user contains the list of
     * errors.
     * 
     * @param _errors the eventual errors.
     */
    public NotAuthorisedWebException(final ErrorCollection _errors)
    {
        super(createResponse401(_errors));
    }

    /**
     * Creates a response that will be displayed to the user when the exception above is thrown.
     * 
     * @param _errors the eventual errors that must be displayed to the user
     * @return the response displayed to the user.
     */
    private static Response createResponse401(final ErrorCollection _errors)
    {
        // Never cached, so a later successful login is not masked by a stored 401.
        return Response.status(Status.UNAUTHORIZED).entity(_errors).cacheControl(CacheControl.never()).build();
    }
}
