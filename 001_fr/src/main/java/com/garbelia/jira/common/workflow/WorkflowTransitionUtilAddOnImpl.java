package com.garbelia.jira.common.workflow;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowTransitionUtilImpl;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's transition utility, with the actions that the issue offers to the logged-in user (by
 * action id; the additional inputs go to their conditions, as on the transition), whether the action
 * set is one of them, and the issue given as a plain Issue.
 */
public class WorkflowTransitionUtilAddOnImpl extends WorkflowTransitionUtilImpl {
	public WorkflowTransitionUtilAddOnImpl(IssueManager _issueManager, WorkflowManager _workflowManager, JiraAuthenticationContext _authenticationContext) {
		super(_issueManager, _workflowManager, _authenticationContext);
	}

	public void setIssueObject(Issue _issue) {
		// The host utility works on a MutableIssue. Any other issue is reloaded by id, so the
		// utility holds the stored issue rather than the object given.
		setIssue(_issue instanceof MutableIssue ? (MutableIssue) _issue : issueManager.getIssueObject(_issue.getId()));
	}

	/**
	 * The available actions of the issue, by id (Integer); none for an issue without workflow entry.
	 */
	@SuppressWarnings("unchecked")
	public Map<Integer, ActionDescriptor> getAvailableActions() {
		// The linked map keeps the actions in the order the workflow engine returns them.
		Map<Integer, ActionDescriptor> availableActions = new LinkedHashMap<Integer, ActionDescriptor>();
		// An issue without a workflow entry has no actions; returning early avoids asking the
		// engine with a null entry id.
		if (issue == null || issue.getWorkflowId() == null) {
			return availableActions;
		}
		Map<Object, Object> inputs = new HashMap<Object, Object>();
		// These are the inputs a transition gives its conditions. The additional inputs are put
		// last, so they override these three keys when they share a name.
		inputs.put("issue", issue);
		inputs.put("originalissueobject", issueManager.getIssueObject(issue.getId()));
		inputs.put("pkey", issue.getProjectObject() == null ? null : issue.getProjectObject().getKey());
		inputs.putAll(additionalInputs);

		ApplicationUser user = authenticationContext.getLoggedInUser();
		WorkflowDescriptor descriptor = workflowManager.getWorkflow(issue).getDescriptor();
		// The engine runs as the logged-in user, by name; an anonymous user is passed as null.
		for (int actionId : workflowManager.makeWorkflow(user == null ? null : user.getName()).getAvailableActions(issue.getWorkflowId(), inputs)) {
			availableActions.put(actionId, descriptor.getAction(actionId));
		}
		return availableActions;
	}

	/**
	 * Whether the action set is available on the issue.
	 */
	public boolean isValidAction() {
		// The whole map is recomputed, so each call re-runs every action's conditions.
		return getAvailableActions().containsKey(action);
	}
}
