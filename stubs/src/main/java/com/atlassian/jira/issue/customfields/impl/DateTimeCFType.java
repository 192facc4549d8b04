// Stand-in for the host (Jira): the date time picker custom field type, written yyyy-MM-dd HH:mm.
package com.atlassian.jira.issue.customfields.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeCFType extends AbstractSingleFieldType<Date>
{
    public String getStringFromSingularObject(Date date)
    {
        // A fixed pattern in this stub, unlike Jira, whose date time picker field uses the date
        // time format set in its configuration.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public Date getSingularObjectFromString(String string) throws FieldValidationException
    {
        try
        {
            return string == null || string.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(string);
        }
        catch (ParseException e)
        {
            throw new FieldValidationException("Invalid date: " + string);
        }
    }
}
