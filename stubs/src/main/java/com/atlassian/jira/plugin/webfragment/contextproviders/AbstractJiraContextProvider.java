// Stand-in for the host (Jira): a context provider that reads the user and the JiraHelper ("helper")
// of the web fragment's context.
package com.atlassian.jira.plugin.webfragment.contextproviders;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.ContextProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJiraContextProvider implements ContextProvider
{
    public void init(Map<String, String> params)
    {
    }

    public abstract Map getContextMap(ApplicationUser user, JiraHelper jiraHelper);

    @SuppressWarnings("unchecked")
    public Map<String, Object> getContextMap(Map<String, Object> context)
    {
        Map<String, Object> result = new HashMap<String, Object>(context);
        result.putAll(getContextMap((ApplicationUser) context.get("user"), (JiraHelper) context.get("helper")));
        return result;
    }
}
