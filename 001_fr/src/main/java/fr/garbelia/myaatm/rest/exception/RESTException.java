/*
 * Builds web exceptions whose response carries an ErrorCollection body with caching disabled,
 * defaulting to 400 Bad Request. The status comes from an explicit Status argument, else from the
 * collection's own status, else from the default. The Status-and-cause constructor instead lets
 * WebApplicationException build a response with that status and no errors body.
 */
package fr.garbelia.myaatm.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * A standard RESTException.
 * 
 */
public class RESTException extends WebApplicationException
{
    private static final long serialVersionUID = 1L;

    private static final Status DEFAULT_STATUS = Status.BAD_REQUEST;

    public RESTException()
    {
        // The default status is passed explicitly, so this form always yields 400 with an empty
        // collection.
        this(DEFAULT_STATUS, ErrorCollection.of());
    }

    public RESTException(final ErrorCollection _errors)
    {
        super(createResponse(_errors));
    }

    public RESTException(final Status _status, final String... _errorMessages)
    {
        this(_status, ErrorCollection.of(_errorMessages));
    }

    public RESTException(final Status _status, final ErrorCollection _errors)
    {
        super(createResponse(_status.getStatusCode(), _errors));
    }

    public RESTException(final Status _status, final Throwable _cause)
    {
        // JAX-RS builds the response from the status alone here, so no ErrorCollection body or
        // no-cache header is set.
        super(_cause, _status);
    }

    private static Response createResponse(final ErrorCollection _errors)
    {
        // For example, a collection whose status is 404 gives a 404 response, and one with no
        // status gives 400.
        final int statusCode =
            (_errors.getStatus() == null) ? DEFAULT_STATUS.getStatusCode() : _errors.getStatus().intValue();
        return createResponse(statusCode, _errors);
    }

    private static Response createResponse(final int _status, final ErrorCollection _errors)
    {
        return Response.status(_status).entity(_errors).cacheControl(CacheControl.never()).build();
    }
}
