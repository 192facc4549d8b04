package com.garbelia.jira.issue.field;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFieldUpdateException;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Reads the values of an issue's custom fields named by their field name. Velocity views reach it
 * as an instance ("issueBean").
 */
public class IssueFieldAccessor
{
	/**
	 * The methods are static; this instance only lets Velocity views call them.
	 */
	private static final IssueFieldAccessor INSTANCE = new IssueFieldAccessor();

	public static IssueFieldAccessor getInstance()
	{
		return INSTANCE;
	}

	/** The custom field of that name, or null. */
	protected static CustomField getCustomField(String _fieldName)
	{
		// The lookup is by name, so fields that share a name cannot be told apart here.
		return ComponentAccessor.getCustomFieldManager().getCustomFieldObjectByName(_fieldName);
	}

	/** The value of the issue's custom field of that name; null when there is no such field or value. */
	public static Object getCustomFieldValue(Issue _issue, String _fieldName)
	{
		CustomField customField = getCustomField(_fieldName);
		return customField == null ? null : customField.getValue(_issue);
	}

	public static Date getCustomFieldDateValue(Issue _issue, String _fieldName)
	{
		// Throws ClassCastException when the field holds something other than a Date.
		return (Date) getCustomFieldValue(_issue, _fieldName);
	}

	public static String getCustomFieldStringValue(Issue _issue, String _fieldName)
	{
		Object value = getCustomFieldValue(_issue, _fieldName);
		// Any value type is accepted, and its toString form is returned.
		return value == null ? null : value.toString();
	}

	/** Stores the value of the issue's custom field of that name. */
	public static void updateCustomField(MutableIssue _issue, String _fieldName, Object _value) throws IssueFieldUpdateException
	{
		CustomField customField = getCustomField(_fieldName);
		// An unknown name throws here, rather than failing later on a null field.
		if (customField == null)
		{
			throw new IssueFieldUpdateException("No custom field named [" + _fieldName + "]");
		}
		customField.getCustomFieldType().updateValue(customField, _issue, _value);
	}

	public static void updateCustomFieldDate(MutableIssue _issue, String _fieldName, Timestamp _value) throws IssueFieldUpdateException
	{
		updateCustomField(_issue, _fieldName, _value);
	}
}
