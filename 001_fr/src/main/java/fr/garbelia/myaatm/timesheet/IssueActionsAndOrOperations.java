/*
 * Lists the workflow transitions the current user can take on one issue, found by id or key, as
 * AvailableAction beans. The issue is looked up again at each call, the host's issue workflow
 * manager supplies the candidate transitions, and isAvailable filters them. By default isAvailable
 * accepts none, so a subclass picks the ones to show. Failures while listing are logged, not
 * thrown.
 */
package fr.garbelia.myaatm.timesheet;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.IssueWorkflowManager;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowUtil;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.timesheet.bean.AvailableAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The workflow actions available to the current user on an issue (as the host's issue workflow
 * manager gives them), those that pass {@link #isAvailable(ActionDescriptor)}.
 */
public class IssueActionsAndOrOperations
{
	protected static final Logger log = Logger.getLogger(IssueActionsAndOrOperations.class);

	protected final JiraAuthenticationContext authContext;
	protected final IssueManager issueManager;
	protected final WorkflowManager workflowManager;
	protected final String issueIdOrKey;
	/**
	 * When false, getAvailableActions returns an empty list without looking at the workflow.
	 */
	protected final boolean actionsIncluded;
	protected final boolean operationsIncluded;

	public IssueActionsAndOrOperations(JiraAuthenticationContext _authContext, IssueManager _issueManager,
		WorkflowManager _workflowManager, String _issueIdOrKey, boolean _actionsIncluded, boolean _operationsIncluded)
	{
		this.authContext = _authContext;
		this.issueManager = _issueManager;
		this.workflowManager = _workflowManager;
		this.issueIdOrKey = _issueIdOrKey;
		this.actionsIncluded = _actionsIncluded;
		this.operationsIncluded = _operationsIncluded;
	}

	protected boolean isAvailable(ActionDescriptor _actionDescriptor)
	{
		// The default refuses every action; override to choose which transitions are listed.
		return false;
	}

	protected Issue getIssue()
	{
		try
		{
			// Numeric text is tried as an id first: "10001" loads issue 10001, while "ABC-12"
			// fails to parse and is loaded as a key.
			return issueManager.getIssueObject(Long.valueOf(issueIdOrKey));
		}
		catch (NumberFormatException e)
		{
			return issueManager.getIssueObject(issueIdOrKey);
		}
	}

	/**
	 * The available actions, as {@link AvailableAction}s (id, name, description).
	 */
	public List getAvailableActions()
	{
		List<AvailableAction> availableActions = new ArrayList<AvailableAction>();
		Issue issue = getIssue();
		// An empty list, not null, is given when actions are off, when the issue is not found or
		// when it has no workflow.
		if (!actionsIncluded || issue == null || issue.getWorkflowId() == null)
		{
			return availableActions;
		}
		try
		{
			for (ActionDescriptor action : ComponentAccessor.getComponent(IssueWorkflowManager.class).getAvailableActions(issue))
			{
				if (action != null && isAvailable(action))
				{
					// The id becomes text, and a blank description becomes null.
					availableActions.add(new AvailableAction(String.valueOf(action.getId()),
						WorkflowUtil.getWorkflowTransitionDisplayName(action),
						StringUtils.trimToNull(WorkflowUtil.getWorkflowTransitionDescription(action))));
				}
			}
		}
		catch (Exception e)
		{
			// The actions collected before the failure are still returned.
			log.error("Exception thrown while getting available actions", e);
		}
		return availableActions;
	}
}
