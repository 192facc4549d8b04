/*
 * Report element that reads its value from the "author" field and pluralises its displayed field
 * for the i18n key, so "group" would become "groups".
 */
package fr.garbelia.jira.report.core.element;

public class ReportElementOnWorklogAuthorsGroup extends ReportElement
{
	
	public ReportElementOnWorklogAuthorsGroup(String _key, String _field, String _description, Class _fieldClass) 
	{
		super(_key, _field, _description, _fieldClass);
	}

	public String getI18nKeyField()
	{
		return getDisplayedField() + "s";
	}
	
	public String getRealField()
	{
		return "author";
	}

	/**
	 * Only delegates to the inherited lookup, whose exceptions pass through unchanged.
	 */
	public Object getFieldValue(Object _object) throws Exception
	{
		Object value = super.getFieldValue(_object);
		return value;
	}
}
