/*
 * Issue constant element that reports the id of an issue's priority, or an empty string when no
 * priority object is returned.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

public class ReportElementOnIssuePriority extends ReportElementOnIssueConstant
{
	
	public ReportElementOnIssuePriority(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	protected IssueConstant getIssueContant(Issue _issue)
	{
		return _issue.getPriorityObject();
	}
}
