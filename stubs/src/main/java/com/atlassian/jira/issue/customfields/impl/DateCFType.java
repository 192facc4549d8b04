// Stand-in for the host (Jira): the date picker custom field type: a day, written yyyy-MM-dd.
package com.atlassian.jira.issue.customfields.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateCFType extends AbstractSingleFieldType<Date>
{
    protected String pattern()
    {
        // A fixed pattern in this stub, unlike Jira, whose date picker field converts with the
        // date picker format set in its configuration.
        return "yyyy-MM-dd";
    }

    public String getStringFromSingularObject(Date date)
    {
        return date == null ? null : new SimpleDateFormat(pattern()).format(date);
    }

    public Date getSingularObjectFromString(String string) throws FieldValidationException
    {
        try
        {
            return string == null || string.isEmpty() ? null : new SimpleDateFormat(pattern()).parse(string);
        }
        catch (ParseException e)
        {
            throw new FieldValidationException("Invalid date: " + string);
        }
    }
}
