// Stand-in for the host (Jira): formats and parses dates in a style (English, the JVM's zone).
package com.atlassian.jira.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeFormatter
{
    private final DateTimeStyle style;

    public DateTimeFormatter(DateTimeStyle style)
    {
        this.style = style;
    }

    public DateTimeFormatter withStyle(DateTimeStyle newStyle)
    {
        return new DateTimeFormatter(newStyle);
    }

    /** Dates are written in English whatever the locale. */
    public DateTimeFormatter withLocale(Locale locale)
    {
        return this;
    }

    public DateTimeFormatter forLoggedInUser()
    {
        // Ignores the user's zone and locale here, which Jira applies.
        return this;
    }

    public String format(Date date)
    {
        return new SimpleDateFormat(style.getPattern(), Locale.ENGLISH).format(date);
    }

    public Date parse(String text)
    {
        SimpleDateFormat format = new SimpleDateFormat(style.getPattern(), Locale.ENGLISH);
        format.setLenient(false);
        try
        {
            return format.parse(text);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Cannot parse [" + text + "] as " + style.getPattern());
        }
    }
}
