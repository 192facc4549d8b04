/*
 * Base for report elements that report one of an issue's constants as that constant's id.
 * getNodeValue casts the node value to Issue, asks the subclass for the constant through
 * getIssueContant, and returns the constant's id, or an empty string when the subclass returns
 * null.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.IssueManager;

public abstract class ReportElementOnIssueConstant extends ReportElement
{
	
	protected static final IssueManager issueManager = ComponentAccessor.getIssueManager();
	protected static final SubTaskManager subTaskManager = ComponentAccessor.getSubTaskManager();
	

	public ReportElementOnIssueConstant(String _key, String _field, String _description, Class _fieldClass)
	{
		super(_key, _field, _description, _fieldClass);
	}

	public Object getNodeValue(Object _value)
	{
		String value = "";
		Issue issue = (Issue) _value;
		IssueConstant issueConstant = getIssueContant(issue);
		if(issueConstant != null)
		{
			value = issueConstant.getId();
		}
		return value;
	}
	
	/**
	 * Subclasses return the constant to report; null is allowed and gives an empty value.
	 */
	protected abstract IssueConstant getIssueContant(Issue _issue);
	
	public String getRealField()
	{
		return "issue";
	}
	
}
