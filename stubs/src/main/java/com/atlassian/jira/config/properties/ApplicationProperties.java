// Stand-in for the host (Jira): the application properties, as the plug-in calls them.
package com.atlassian.jira.config.properties;

import java.util.Locale;

public interface ApplicationProperties
{
    String getString(String key);

    void setString(String key, String value);

    String getDefaultBackedString(String key);

    boolean getOption(String key);

    void setOption(String key, boolean value);

    Locale getDefaultLocale();

    /** Reloads the properties from their store. */
    void refresh();
}
