package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;

/**
 * Report element on parent issue.<BR>
 * parentissue returns the parent issue id if the issue is a sub-task. Otherwise, it returns the issue id.<BR>
 * subtask returns only the sub task id.<BR>
 * issue returns all the issue id.<BR>
 */
public class ReportElementOnParentIssue extends ReportElementOnIssue
{
	public ReportElementOnParentIssue(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	public Object getNodeValue(Object _value)
	{
		String value = null;
		Issue issue = (Issue) _value;
		if(!issue.isSubTask())
		{
			value = issue.getId().toString();
		}
		else
		{
			// This assumes every sub-task has a parent object.
			value = issue.getParentObject().getId().toString();
		}
		return value;
	}

	public String getDisplayedField()
	{
		return "parentissue";
	}
	
}
