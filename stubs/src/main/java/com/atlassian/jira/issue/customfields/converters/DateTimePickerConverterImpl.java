// Stand-in for the host (Jira): the date-time picker converter, in the picker's style.
package com.atlassian.jira.issue.customfields.converters;

import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;

import java.util.Date;

public class DateTimePickerConverterImpl implements DateTimePickerConverter
{
    private final DateTimeFormatterFactory dateTimeFormatterFactory;

    public DateTimePickerConverterImpl(DateTimeFormatterFactory dateTimeFormatterFactory)
    {
        this.dateTimeFormatterFactory = dateTimeFormatterFactory;
    }

    /** The date as the picker shows it; "" for none. */
    public String getString(Date date)
    {
        return date == null ? "" : dateTimeFormatterFactory.formatter().forLoggedInUser().withStyle(DateTimeStyle.DATE_TIME_PICKER).format(date);
    }
}
