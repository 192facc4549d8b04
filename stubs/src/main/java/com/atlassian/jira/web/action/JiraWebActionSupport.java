// Stand-in for the host (Jira): the base of web actions, over WebWork 1.4's ActionSupport. The
// launcher sets WebWork's ServletActionContext for each request before it creates the action.
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import webwork.action.ActionSupport;
import webwork.action.CommandDriven;
import webwork.action.ServletActionContext;

@SuppressWarnings("unchecked")
public class JiraWebActionSupport extends ActionSupport implements ErrorCollection, CommandDriven
{
    /** Global permission id of the system administrators. */
    private static final int SYSTEM_ADMIN = 44;

    protected HttpServletRequest request = ServletActionContext.getRequest();

    public HttpServletRequest getHttpRequest()
    {
        return request;
    }

    public ApplicationProperties getApplicationProperties()
    {
        return ComponentAccessor.getApplicationProperties();
    }

    public ApplicationUser getLoggedInUser()
    {
        return getAuthenticationContext().getLoggedInUser();
    }

    public I18nHelper getI18nHelper()
    {
        return getAuthenticationContext().getI18nHelper();
    }

    public String getText(String key)
    {
        return getI18nHelper().getText(key);
    }

    public String getText(String key, Object parameter)
    {
        return getI18nHelper().getText(key, parameter);
    }

    public String getText(String key, Object parameter1, Object parameter2)
    {
        return getI18nHelper().getText(key, parameter1, parameter2);
    }

    public boolean isSystemAdministrator()
    {
        PermissionManager permissionManager = ComponentAccessor.getPermissionManager();
        return permissionManager.hasPermission(SYSTEM_ADMIN, getLoggedInUser());
    }

    /**
     * Sends the browser to the URL (a path that starts with / is taken from the context path) and
     * returns NONE, so that no view is rendered.
     */
    public String getRedirect(String url)
    {
        // Unlike the host, this stub redirects even when the action has errors and ignores a
        // returnUrl parameter; the host then returns ERROR and prefers the returnUrl.
        HttpServletResponse response = ServletActionContext.getResponse();
        try
        {
            response.sendRedirect(url.startsWith("/") ? request.getContextPath() + url : url);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return NONE;
    }

    public String forceRedirect(String url)
    {
        return getRedirect(url);
    }

    /** The user's XSRF token, for the forms and links of the action's views (atl_token). */
    public String getXsrfToken()
    {
        return ComponentAccessor.getComponent(XsrfTokenGenerator.class).generateToken(request);
    }

    public boolean hasAnyErrors()
    {
        return invalidInput();
    }

    private final Set<Reason> reasons = EnumSet.noneOf(Reason.class);

    public void addReason(Reason reason)
    {
        reasons.add(reason);
    }

    public Set<Reason> getReasons()
    {
        return reasons;
    }

    /** The host's redirect; the second argument (to allow unsafe URLs) changes nothing here. */
    public String getRedirect(String url, boolean allowUnsafeRedirect)
    {
        return getRedirect(url);
    }

    private JiraAuthenticationContext getAuthenticationContext()
    {
        return ComponentAccessor.getJiraAuthenticationContext();
    }
}
