// Stand-in for the host (Jira): the parameters every Velocity view gets.
package com.atlassian.jira.util;

import com.atlassian.jira.security.JiraAuthenticationContext;

import java.util.HashMap;
import java.util.Map;

public class JiraVelocityUtils
{
    public static Map<String, Object> getDefaultVelocityParams(Map<String, Object> startingParams, JiraAuthenticationContext authenticationContext)
    {
        // Only three defaults are added here; Jira adds more, such as the base URL.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("authcontext", authenticationContext);
        params.put("i18n", authenticationContext.getI18nHelper());
        params.put("user", authenticationContext.getLoggedInUser());
        if (startingParams != null)
        {
            params.putAll(startingParams);
        }
        return params;
    }
}
