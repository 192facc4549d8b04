package fr.garbelia.jira.report.core.element;

/**
 * Reports the fix versions through the IssueFixVersion entity.
 */
public class ReportElementOnFixVersion extends ReportElementOnLinkedEntity
{
	
	public ReportElementOnFixVersion(String _key, String _field, String _description, Class _fieldClass) 
	{
		super(_key, _field, _description, _fieldClass);
	}

	public String getDisplayedField()
	{
		return "fixversion";
	}
	
	public String getEntityName()
	{
		return "IssueFixVersion";
	}
}
