/*
 * Report element that reads a named field from an issue through the inherited field lookup and
 * turns it into a report string. getNodeValue chains getFieldValue, which swallows lookup errors,
 * with convertToString, which picks a format by value type and by the declared field class.
 * Date-class fields are formatted with a pattern, yyyy-MM-dd by default, which is also appended to
 * their i18n key.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.report.core.util.Delay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportElementOnIssueField extends ReportElement
{
	private String dateFormat;
	private DateFormat dateFormatter;
	
	/**
	 * Set only when the declared field class is exactly Date, and it decides whether
	 * getI18nKeyField appends the pattern.
	 */
	private boolean isDateField = false;

	protected DateUtilsHelper dateUtilsHelper;
	
	public ReportElementOnIssueField(String _key, String _field, String _description, Class _fieldClass, DateFormat _dateFormatter, String _dateFormat)
	{
		super(_key, _field, _description, _fieldClass);
		isDateField = _fieldClass == Date.class;
		dateFormat = _dateFormat;
		dateFormatter = _dateFormatter;
	}
	
	public ReportElementOnIssueField(String _key, String _field, String _description, Class _fieldClass, String _dateFormat)
	{
		this(_key, _field, _description, _fieldClass, new SimpleDateFormat(_dateFormat), _dateFormat);
	}
	
	public ReportElementOnIssueField(String _key, String _field, String _description, Class _fieldClass)
	{
		this(_key, _field, _description, _fieldClass, "yyyy-MM-dd");
	}

	public Object getNodeValue(Object _value)
	{
		Issue issue = (Issue) _value;
		Object fieldValue = getFieldValue(issue);
		String value = convertToString(fieldValue); 
		return value;
	}

	public String getI18nKeyField()
	{
		return (isDateField ? super.getI18nKeyField() + "." + dateFormat : super.getI18nKeyField());
	}
	
	public String getRealField()
	{
		return "issue";
	}
	
	/**
	 * A null value gives "". Users give their name or key, groups give their name, and dates give
	 * the pattern output. A Delay-class field must hold a Long duration, which the date helper's
	 * getFormatedDuration renders. Long-class fields print the number, and anything else uses
	 * toString.
	 */
	protected String convertToString(Object _value)
	{
		String value = "";
		if(_value != null)
		{
			if(_value instanceof User)
			{
				value = ((User) _value).getName();
			}
			else if(_value instanceof ApplicationUser)
			{
				value = ((ApplicationUser) _value).getKey();
			}
			else if(_value instanceof Group)
			{
				value = ((Group) _value).getName();
			}
			else if(_value instanceof Date)
			{
				value = (_value != null ? dateFormatter.format((Date) _value) : "");
			}
			else if(getFieldClass() == Delay.class)
			{
				value =getDateUtilsHelper().getFormatedDuration("2", (Long) _value);
			}

			else if(getFieldClass() == Long.class)
			{
				value = ((Long) _value).toString();
			}

			else
			{
				value = _value.toString();
			}
		}
		return value;
	}
	
	/**
	 * Starts at "" so that a lookup exception, which is printed to stderr, gives an empty string
	 * instead of propagating.
	 */
	protected Object getFieldValue(Issue _issue) 
	{
		Object value = "";
		try
		{
			value = super.getFieldValue(_issue, getField());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
	
	
	/**
	 * Fetched from the OSGi container on first use and cached for later calls.
	 */
	public DateUtilsHelper getDateUtilsHelper(){
		
		if (this.dateUtilsHelper == null) {
			this.dateUtilsHelper = ComponentAccessor.getOSGiComponentInstanceOfType(DateUtilsHelper.class);
		}
		
		return this.dateUtilsHelper;
		
	}
}
