// Stand-in for the host (Jira): the base of workflow conditions: the user who runs the transition
// (the caller of the workflow context, a user key) and the issue as it was before the transition.
package com.atlassian.jira.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

public abstract class AbstractJiraCondition implements Condition
{
    public static final String ORIGNAL_ISSUE_KEY = "originalissueobject";

    protected ApplicationUser getCallerUser(Map transientVars, Map args)
    {
        WorkflowContext context = (WorkflowContext) transientVars.get("context");
        return context == null ? null : ComponentAccessor.getUserManager().getUserByKey(context.getCaller());
    }

    /** The "originalissueobject" of the transient variables, or else the issue of the workflow entry. */
    protected Issue getIssue(Map transientVars)
    {
        Issue issue = (Issue) transientVars.get(ORIGNAL_ISSUE_KEY);
        if (issue == null && transientVars.get("entry") != null)
        {
            long entryId = ((WorkflowEntry) transientVars.get("entry")).getId();
            try
            {
                issue = ComponentAccessor.getIssueFactory().getIssue(ComponentAccessor.getIssueManager().getIssueByWorkflow(entryId));
            }
            catch (GenericEntityException e)
            {
                throw new DataAccessException(e);
            }
        }
        return issue;
    }
}
