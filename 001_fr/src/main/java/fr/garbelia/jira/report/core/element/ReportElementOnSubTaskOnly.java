/*
 * Issue element that reports an issue's id only for sub-tasks, giving null for any other issue,
 * and labels the column with the i18n key "workload.report.subtaskOnly".
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;

public class ReportElementOnSubTaskOnly extends ReportElementOnIssue
{
	public ReportElementOnSubTaskOnly(String _key, String _field, String _description, Class _fieldClass)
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
		return "subtaskOnly";
	}

	/**
	 * Unlike the other issue elements, this prefixes the displayed field with a fixed namespace.
	 */
	public String getI18nKeyField()
	{
		return "workload.report." + getDisplayedField();
	}
}
