// Stand-in for the host (Jira): who makes the current request.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

public interface JiraAuthenticationContext
{
    ApplicationUser getLoggedInUser();

    ApplicationUser getUser();

    I18nHelper getI18nHelper();

    Locale getLocale();

    void setLoggedInUser(ApplicationUser user);
}
