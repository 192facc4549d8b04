package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

/**
 * This report element manages a resolution (see IssueConstant).
 * It returns the resolution id of the issue into the report file.
 */
public class ReportElementOnIssueResolution extends ReportElementOnIssueConstant
{
	
	public ReportElementOnIssueResolution(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	/* (non-Javadoc)
	 * @see fr.garbelia.jira.report.core.element.ReportElementOnIssueConstant#getIssueContant(com.atlassian.jira.issue.Issue)
	 */
	protected IssueConstant getIssueContant(Issue _issue)
	{
		return _issue.getResolutionObject();
	}

}
