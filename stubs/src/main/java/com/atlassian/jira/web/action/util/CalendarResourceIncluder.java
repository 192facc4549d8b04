// Stand-in for the host (Jira): includes the date picker's translations on a page (the stand-in
// renders no web resources).
package com.atlassian.jira.web.action.util;

import java.util.Locale;

public class CalendarResourceIncluder
{
    public void includeForLocale(Locale locale)
    {
    }
}
