// Stand-in for the host (Jira): the XSRF token generator.
package com.atlassian.jira.security.xsrf;

import javax.servlet.http.HttpServletRequest;

public interface XsrfTokenGenerator
{
    String generateToken(HttpServletRequest request);
}
