/*
 * Issue element under the "subtask" label that reports an issue's id only when the issue is a
 * sub-task; any other issue gives a null value.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;

public class ReportElementOnSubTask extends ReportElementOnIssue
{
	public ReportElementOnSubTask(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	public Object getNodeValue(Object _value)
	{
		String value = null;
		Issue issue = (Issue) _value;
		if(issue.isSubTask())
		{
			value = issue.getId().toString();
		}
		return value;
	}

	public String getDisplayedField()
	{
		return "subtask";
	}
	
}
