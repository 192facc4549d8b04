/*
 * Narrows an issue's workflow actions by a category: each action descriptor is checked against a
 * worklog-awareness meta attribute, and the chosen category decides whether actions flagged true,
 * actions not flagged true, or all actions are kept.
 */
package fr.garbelia.myaatm.timesheet;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.Map;

/**
 * Issue actions filtered by their worklog awareness meta attribute
 */
public class TimesheetActionsAwareWorklog extends IssueActionsAndOrOperations
{
	/**
	 * Action meta attribute read as a boolean; the other three constants are the accepted category
	 * values.
	 */
	public static String META_ATTR_WORKLOG_AWARE = "minyaa.timesheet.worklog.aware";
	public static String WORKLOG_ONLY = "worklogOnly";
	public static String NO_WORKLOG_ONLY = "noWorklogOnly";
	public static String BOTH = "both";

	private String actionCategory;

	public TimesheetActionsAwareWorklog( JiraAuthenticationContext _authContext
										, IssueManager _issueManager
									 	, WorkflowManager _workflowManager
									 	, String _issueIdOrKey
									 	, String _actionCategory )
	{
		super( _authContext, _issueManager, _workflowManager, _issueIdOrKey, true, false);
		this.actionCategory = _actionCategory;
	}
	
	protected boolean isAvailable(ActionDescriptor _actionDescriptor)
	{
		boolean isAvailable = true;

		// Any category other than the three known values falls through and leaves every action
		// available, the same as BOTH.
		if( actionCategory.equals( BOTH ) )
		{
			isAvailable = true;
		}
		else
		if( actionCategory.equals( WORKLOG_ONLY ) )
		{
			isAvailable = isWorklogAvailable( _actionDescriptor );
		}
		else
		if( actionCategory.equals( NO_WORKLOG_ONLY ) )
		{
			isAvailable = !isWorklogAvailable( _actionDescriptor );
		}

		return isAvailable;
	}


	protected boolean isWorklogAvailable(ActionDescriptor _actionDescriptor)
	{
		// Only the text "true", in any letter case, marks an action as worklog aware; a missing
		// map, a missing attribute or any other value gives false.
		Map metaAttributes = _actionDescriptor.getMetaAttributes();
		String isAvailable = null;
		if( metaAttributes != null )
			isAvailable = (String) metaAttributes.get( META_ATTR_WORKLOG_AWARE );
		
		return Boolean.valueOf( isAvailable );
	}
}
