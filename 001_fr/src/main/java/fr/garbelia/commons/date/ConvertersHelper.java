package fr.garbelia.commons.date;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.converters.DateTimePickerConverter;

/**
 * Hands out the host's date converters, so that dates shown in custom fields use the same format
 * as the host's own pickers.
 */
public class ConvertersHelper
{
	/**
	 * The host's converter for the date-time picker, looked up on each call.
	 */
	public static DateTimePickerConverter getDateTimePickerConverter()
	{
		// Looked up by type on each call rather than injected, so static callers such as views can
		// reach it.
		return ComponentAccessor.getComponentOfType(DateTimePickerConverter.class);
	}
}
