package fr.garbelia.myaatm.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Exception carrying a prebuilt error Response. To throw this Exception, simply create the Response first with the
 * correct error messages, and create the RESTApplicationException with this response.
 * 
 */
public class RESTApplicationException extends WebApplicationException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new REST Exception to throw.
     * 
     * @param _response the associated error Response.
     */
    public RESTApplicationException(final Response _response)
    {
        // The response is used as given; status, body and cache headers are entirely up to the
        // caller.
        super(_response);
    }
}
