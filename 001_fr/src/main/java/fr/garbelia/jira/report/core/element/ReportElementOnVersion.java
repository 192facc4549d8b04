package fr.garbelia.jira.report.core.element;

/**
 * Reports the affected versions through the IssueVersion entity.
 */
public class ReportElementOnVersion extends ReportElementOnLinkedEntity
{
	
	public ReportElementOnVersion(String _key, String _field, String _description, Class _fieldClass) 
	{
		super(_key, _field, _description, _fieldClass);
	}

	public String getDisplayedField()
	{
		return "version";
	}
	
	public String getEntityName()
	{
		return "IssueVersion";
	}
}
