// Stand-in for the host (Jira): asks the workflow engine, run by the logged-in user, for the
// actions available on an issue; the conditions get the issue in the transient variables.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueWorkflowManagerImpl implements IssueWorkflowManager
{
    private final IssueManager issueManager;
    private final WorkflowManager workflowManager;
    private final JiraAuthenticationContext authenticationContext;

    public IssueWorkflowManagerImpl(IssueManager issueManager, WorkflowManager workflowManager, JiraAuthenticationContext authenticationContext)
    {
        this.issueManager = issueManager;
        this.workflowManager = workflowManager;
        this.authenticationContext = authenticationContext;
    }

    public Collection<ActionDescriptor> getAvailableActions(Issue issue)
    {
        if (issue == null || issue.getWorkflowId() == null)
        {
            return Collections.emptyList();
        }
        WorkflowDescriptor descriptor = workflowManager.getWorkflow(issue).getDescriptor();
        List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
        for (int actionId : makeWorkflow(workflowManager, authenticationContext).getAvailableActions(issue.getWorkflowId(), inputs(issueManager, issue)))
        {
            actions.add(descriptor.getAction(actionId));
        }
        return actions;
    }

    public boolean isValidAction(Issue issue, int actionId)
    {
        for (ActionDescriptor action : getAvailableActions(issue))
        {
            if (action.getId() == actionId)
            {
                return true;
            }
        }
        return false;
    }

    /** The engine run by the logged-in user. */
    static Workflow makeWorkflow(WorkflowManager workflowManager, JiraAuthenticationContext authenticationContext)
    {
        ApplicationUser user = authenticationContext.getLoggedInUser();
        return workflowManager.makeWorkflow(user == null ? null : user.getName());
    }

    /** The inputs of the engine for an issue: the issue, the stored issue and the project key. */
    static Map<String, Object> inputs(IssueManager issueManager, Issue issue)
    {
        Map<String, Object> inputs = new HashMap<String, Object>();
        inputs.put("issue", issue);
        inputs.put("originalissueobject", issueManager.getIssueObject(issue.getId()));
        inputs.put("pkey", issue.getProjectObject() == null ? null : issue.getProjectObject().getKey());
        return inputs;
    }
}
