// Stand-in for the host (Jira): a workflow condition of the host's own workflows (the stand-in's
// default workflow names it): passes when the user who runs the transition is the issue's assignee.
package com.atlassian.jira.workflow.condition;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import com.opensymphony.module.propertyset.PropertySet;

import java.util.Map;

public class AllowOnlyAssignee extends AbstractJiraCondition
{
    public boolean passesCondition(Map transientVars, Map args, PropertySet ps)
    {
        ApplicationUser caller = getCallerUser(transientVars, args);
        Issue issue = getIssue(transientVars);
        return caller != null && issue != null && caller.getKey().equals(issue.getAssigneeId());
    }
}
