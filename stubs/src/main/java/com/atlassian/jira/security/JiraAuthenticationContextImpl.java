// Stand-in for the host (Jira): the request's user, set by the launcher for each request (sign-in
// is not rebuilt).
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

public class JiraAuthenticationContextImpl implements JiraAuthenticationContext
{
    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<ApplicationUser>();
    private final I18nHelper i18nHelper;

    public JiraAuthenticationContextImpl(I18nHelper i18nHelper)
    {
        this.i18nHelper = i18nHelper;
    }

    public ApplicationUser getLoggedInUser()
    {
        return user.get();
    }

    public ApplicationUser getUser()
    {
        return getLoggedInUser();
    }

    public void setLoggedInUser(ApplicationUser loggedInUser)
    {
        user.set(loggedInUser);
    }

    /**
     * One helper for everyone; Jira's follows the logged-in user's locale.
     */
    public I18nHelper getI18nHelper()
    {
        return i18nHelper;
    }

    public Locale getLocale()
    {
        return i18nHelper.getLocale();
    }
}
