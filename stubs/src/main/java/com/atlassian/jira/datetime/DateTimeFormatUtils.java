// Stand-in for the host (Jira): the date and time formats of the pickers (the host's defaults).
package com.atlassian.jira.datetime;

public class DateTimeFormatUtils
{
    public static String getDateFormat()
    {
        return DateTimeStyle.DATE_PICKER.getPattern();
    }

    public static String getDateTimeFormat()
    {
        return DateTimeStyle.DATE_TIME_PICKER.getPattern();
    }

    public static String getTimeFormat()
    {
        return "h:mm a";
    }
}
