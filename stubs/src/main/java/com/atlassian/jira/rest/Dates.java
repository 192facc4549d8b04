// Stand-in for the host (Jira REST): the date formats of the REST API.
package com.atlassian.jira.rest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class Dates
{
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static String asTimeString(Date date)
    {
        return date == null ? null : new SimpleDateFormat(TIME_FORMAT).format(date);
    }

    public static Date fromTimeString(String text)
    {
        try
        {
            return text == null ? null : new SimpleDateFormat(TIME_FORMAT).parse(text);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Error parsing time: " + text, e);
        }
    }

    public static DateTime fromISODateTimeString(String text)
    {
        return text == null ? null : ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(text);
    }
}
