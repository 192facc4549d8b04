/*
 * Carries a servlet request and its JAX-RS URI information together as one object, both fixed at
 * construction.
 */
package fr.garbelia.myaatm.web.action;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

public class HttpVariablesProxy {
    public final HttpServletRequest request;
    public final UriInfo uriInfo;
    public HttpVariablesProxy(HttpServletRequest _request, UriInfo _uriInfo) {
        this.request = _request;
        this.uriInfo = _uriInfo;
    }
}
