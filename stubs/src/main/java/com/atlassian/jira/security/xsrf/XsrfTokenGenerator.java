// Stand-in for the host (Jira): the XSRF token generator.
package com.atlassian.jira.security.xsrf;

import javax.servlet.http.HttpServletRequest;

public interface XsrfTokenGenerator
{
    String TOKEN_WEB_PARAMETER_KEY = "atl_token";

    String generateToken(HttpServletRequest request);

    boolean validateToken(HttpServletRequest request, String token);
}
