// Stand-in for the host (Jira): translated texts.
package com.atlassian.jira.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;

public interface I18nHelper
{
    interface BeanFactory
    {
        I18nHelper getInstance(Locale locale);

        I18nHelper getInstance(ApplicationUser user);
    }

    Locale getLocale();

    String getText(String key);

    String getText(String key, Object parameters);

    String getText(String key, Object parameter1, Object parameter2);

    String getText(String key, Object parameter1, Object parameter2, Object parameter3);
}
