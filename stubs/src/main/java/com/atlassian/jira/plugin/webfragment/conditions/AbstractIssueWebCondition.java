// Stand-in for the host (Jira): a web condition on the issue and the user of the fragment's
// context ("issue" and "user", or the issue of the JiraHelper "helper").
package com.atlassian.jira.plugin.webfragment.conditions;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

public abstract class AbstractIssueWebCondition implements Condition
{
    public void init(Map<String, String> params)
    {
    }

    public boolean shouldDisplay(Map<String, Object> context)
    {
        JiraHelper jiraHelper = (JiraHelper) context.get("helper");
        Issue issue = (Issue) context.get("issue");
        if (issue == null && jiraHelper != null)
        {
            issue = (Issue) jiraHelper.getContextParams().get("issue");
        }
        return issue != null && shouldDisplay((ApplicationUser) context.get("user"), issue, jiraHelper);
    }

    public abstract boolean shouldDisplay(ApplicationUser user, Issue issue, JiraHelper jiraHelper);
}
