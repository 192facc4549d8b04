// Stand-in for the host (Jira): reads locales from their names (such as "fr_FR").
package com.atlassian.jira.config;

import java.util.Locale;

public class LocaleManager
{
    public Locale getLocale(String locale)
    {
        return locale == null ? null : Locale.forLanguageTag(locale.replace('_', '-'));
    }
}
