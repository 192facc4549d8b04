/*
 * Builds 404 Not Found web exceptions. Each constructor funnels into createResponse, which puts an
 * ErrorCollection in the body and disables caching; two of them also keep a cause.
 */
package fr.garbelia.myaatm.rest.exception;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * A standard 404 REST Exception.
 * 
 */
public class NotFoundWebException extends WebApplicationException
{
    private static final long serialVersionUID = 1L;

    public NotFoundWebException()
    {
        // With no errors given, an empty ErrorCollection is still sent as the body.
        this(ErrorCollection.of());
    }

    public NotFoundWebException(final Throwable _cause)
    {
        super(_cause, createResponse(ErrorCollection.of()));
    }

    public NotFoundWebException(final ErrorCollection _errors)
    {
        super(createResponse(_errors));
    }

    public NotFoundWebException(final Throwable _cause, final ErrorCollection _errors)
    {
        super(_cause, createResponse(_errors));
    }

    private static Response createResponse(final ErrorCollection _errors)
    {
        // The status is always 404, whatever status the ErrorCollection itself carries.
        return Response.status(Status.NOT_FOUND).entity(_errors).cacheControl(CacheControl.never()).build();
    }
}
