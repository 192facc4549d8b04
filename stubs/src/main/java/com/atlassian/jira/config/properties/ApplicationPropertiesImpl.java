// Stand-in for the host (Jira): the application properties kept in memory for the launcher's run.
package com.atlassian.jira.config.properties;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationPropertiesImpl implements ApplicationProperties
{
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public String getString(String key)
    {
        return values.get(key);
    }

    public void setString(String key, String value)
    {
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }

    public String getDefaultBackedString(String key)
    {
        // No defaults in this stub; Jira falls back to its default properties.
        return getString(key);
    }

    public boolean getOption(String key)
    {
        return Boolean.parseBoolean(values.get(key));
    }

    public void setOption(String key, boolean value)
    {
        values.put(key, String.valueOf(value));
    }

    /** The properties are kept in memory only: there is nothing to reload. */
    public void refresh()
    {
    }

    public Locale getDefaultLocale()
    {
        return Locale.ENGLISH;
    }
}
