// Stand-in for the host (Jira): hands out date formatters.
package com.atlassian.jira.datetime;

public class DateTimeFormatterFactory
{
    public DateTimeFormatter formatter()
    {
        return new DateTimeFormatter(DateTimeStyle.COMPLETE);
    }
}
