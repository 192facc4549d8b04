// Stand-in for the host (Jira): one random token per user (or anonymous) for the launcher's run.
package com.atlassian.jira.security.xsrf;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class SimpleXsrfTokenGenerator implements XsrfTokenGenerator
{
    private final JiraAuthenticationContext authenticationContext;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public SimpleXsrfTokenGenerator(JiraAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    public String generateToken(HttpServletRequest request)
    {
        ApplicationUser user = authenticationContext.getLoggedInUser();
        return tokens.computeIfAbsent(user == null ? "" : user.getKey(), k -> UUID.randomUUID().toString());
    }

    public boolean validateToken(HttpServletRequest request, String token)
    {
        return generateToken(request).equals(token);
    }
}
