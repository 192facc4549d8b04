// Stand-in for the host (Jira): the languages the date picker is translated to (English only).
package com.atlassian.jira.web.action.util;

public class CalendarLanguageUtil
{
    public boolean hasTranslationForLanguage(String language)
    {
        return "en".equals(language);
    }
}
