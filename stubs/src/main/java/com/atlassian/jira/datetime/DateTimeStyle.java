// Stand-in for the host (Jira): the date formats the host offers, with its default patterns.
package com.atlassian.jira.datetime;

public enum DateTimeStyle
{
    DATE_PICKER("d/MMM/yy"),
    DATE_TIME_PICKER("d/MMM/yy h:mm a"),
    COMPLETE("dd/MMM/yy h:mm a"),
    ISO_8601_DATE_TIME("yyyy-MM-dd'T'HH:mm:ssZ");

    private final String pattern;

    DateTimeStyle(String pattern)
    {
        this.pattern = pattern;
    }

    public String getPattern()
    {
        return pattern;
    }
}
