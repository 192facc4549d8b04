/*
 * Issue constant element that reports the id of an issue's type, returning an empty value if the
 * issue yields none.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

public class ReportElementOnIssueType extends ReportElementOnIssueConstant
{
	
	public ReportElementOnIssueType(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	protected IssueConstant getIssueContant(Issue _issue)
	{
		return _issue.getIssueTypeObject();
	}
}
