/*
 * Report element that identifies each issue by its numeric id, reported under the real field
 * "issue".
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;

public class ReportElementOnIssue extends ReportElement
{
	public ReportElementOnIssue(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	public String getI18nKeyField()
	{
		return getDisplayedField();
	}
	
	public String getRealField()
	{
		return "issue";
	}

	/**
	 * A value that is not an Issue throws ClassCastException.
	 */
	public Object getNodeValue(Object _value)
	{
		Issue issue = (Issue) _value;
		String value = issue.getId().toString();
		return value;

	}
	
}
