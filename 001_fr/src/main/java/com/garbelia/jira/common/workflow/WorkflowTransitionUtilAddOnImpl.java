package com.garbelia.jira.common.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.IssueWorkflowManager;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowTransitionUtilImpl;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's transition utility, with the actions that the issue offers to the user who runs it
 * (by action id), whether the action set is one of them, and the issue given as a plain Issue.
 */
public class WorkflowTransitionUtilAddOnImpl extends WorkflowTransitionUtilImpl
{
	private final IssueManager issueManager;
	private final IssueWorkflowManager issueWorkflowManager;
	private MutableIssue issue;
	private int action;

	public WorkflowTransitionUtilAddOnImpl(IssueManager _issueManager, WorkflowManager _workflowManager, JiraAuthenticationContext _authenticationContext, IssueWorkflowManager _issueWorkflowManager)
	{
		super(_issueManager, _workflowManager, _authenticationContext);
		this.issueManager = _issueManager;
		this.issueWorkflowManager = _issueWorkflowManager;
	}

	@Override
	public void setIssue(MutableIssue _issue)
	{
		super.setIssue(_issue);
		this.issue = _issue;
	}

	public void setIssueObject(Issue _issue)
	{
		setIssue(_issue instanceof MutableIssue ? (MutableIssue) _issue : issueManager.getIssueObject(_issue.getId()));
	}

	@Override
	public void setAction(int _action)
	{
		super.setAction(_action);
		this.action = _action;
	}

	/**
	 * The available actions of the issue, by id (Integer), in the order of the workflow.
	 */
	public Map<Integer, ActionDescriptor> getAvailableActions()
	{
		Map<Integer, ActionDescriptor> availableActions = new LinkedHashMap<Integer, ActionDescriptor>();
		for (ActionDescriptor actionDescriptor : issueWorkflowManager.getAvailableActions(issue))
		{
			availableActions.put(actionDescriptor.getId(), actionDescriptor);
		}
		return availableActions;
	}

	/**
	 * Whether the action set is available on the issue.
	 */
	public boolean isValidAction()
	{
		return issue != null && getAvailableActions().containsKey(action);
	}
}
