// Stand-in for the host (Jira): translated texts.
package com.atlassian.jira.util;

import java.util.Locale;

public interface I18nHelper
{
    Locale getLocale();

    String getText(String key);

    String getText(String key, Object parameters);
}
