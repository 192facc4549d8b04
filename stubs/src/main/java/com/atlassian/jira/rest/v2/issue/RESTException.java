// Stand-in for the host (Jira REST): a REST request that fails with its errors (400 Bad Request
// unless the errors give another status).
package com.atlassian.jira.rest.v2.issue;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class RESTException extends WebApplicationException
{
    public RESTException(ErrorCollection errors)
    {
        this(Response.Status.BAD_REQUEST, errors);
    }

    public RESTException(Response.Status status, ErrorCollection errors)
    {
        super(Response.status(errors.getStatus() == null ? status.getStatusCode() : errors.getStatus()).entity(errors)
                .cacheControl(CacheControl.never()).build());
    }
}
