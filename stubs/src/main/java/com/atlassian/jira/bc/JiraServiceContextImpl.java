// Stand-in for the host (Jira): a service context; its texts are in the user's language.
package com.atlassian.jira.bc;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.bean.I18nBean;

public class JiraServiceContextImpl implements JiraServiceContext
{
    private final ApplicationUser user;
    private final ErrorCollection errorCollection;
    private I18nHelper i18nHelper;

    public JiraServiceContextImpl(ApplicationUser user)
    {
        this(user, new SimpleErrorCollection());
    }

    public JiraServiceContextImpl(ApplicationUser user, ErrorCollection errorCollection)
    {
        if (errorCollection == null)
        {
            throw new IllegalArgumentException("errorCollection must not be null");
        }
        this.user = user;
        this.errorCollection = errorCollection;
    }

    public ErrorCollection getErrorCollection()
    {
        return errorCollection;
    }

    public ApplicationUser getLoggedInApplicationUser()
    {
        return user;
    }

    public I18nHelper getI18nBean()
    {
        if (i18nHelper == null)
        {
            I18nHelper.BeanFactory factory = ComponentAccessor.getI18nHelperFactory();
            i18nHelper = factory != null ? factory.getInstance(user) : new I18nBean(user);
        }
        return i18nHelper;
    }
}
