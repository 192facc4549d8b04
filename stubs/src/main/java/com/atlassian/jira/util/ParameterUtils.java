// Stand-in for the host (Jira): reads request parameters (a value may be a String or a String[]).
package com.atlassian.jira.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ParameterUtils
{
    public static String getStringParam(Map params, String key)
    {
        Object value = params.get(key);
        if (value instanceof String[])
        {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return value == null ? null : value.toString();
    }

    public static Long getLongParam(Map params, String key)
    {
        String value = getStringParam(params, key);
        try
        {
            return value == null ? null : Long.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static Double getDoubleParam(Map params, String key)
    {
        String value = getStringParam(params, key);
        try
        {
            return value == null ? null : Double.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static List getListParam(Map params, String key)
    {
        Object value = params.get(key);
        if (value instanceof String[])
        {
            return new ArrayList<String>(Arrays.asList((String[]) value));
        }
        if (value instanceof Collection)
        {
            return new ArrayList<Object>((Collection<?>) value);
        }
        return value == null ? null : new ArrayList<Object>(Arrays.asList(value));
    }

    /** The user named by the parameter, or null when none has that name. */
    public static ApplicationUser getUserParam(Map params, String key)
    {
        Object value = params.get(key);
        if (value instanceof ApplicationUser)
        {
            return (ApplicationUser) value;
        }
        String name = getStringParam(params, key);
        return name == null ? null : ComponentAccessor.getUserManager().getUserByName(name);
    }
}
