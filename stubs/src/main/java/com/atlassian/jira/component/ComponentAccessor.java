// Stand-in for the host (Jira): static access to the host's components; the launcher hands in
// the worker that finds them.
package com.atlassian.jira.component;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.velocity.VelocityManager;

public class ComponentAccessor
{
    public interface Worker
    {
        <T> T getComponent(Class<T> componentClass);

        <T> T getOSGiComponentInstanceOfType(Class<T> componentClass);
    }

    private static volatile Worker worker;

    public static void initialiseWorker(Worker _worker)
    {
        worker = _worker;
    }

    /**
     * With no worker handed in through initialiseWorker, this stub gives null, unlike Jira, which
     * throws IllegalStateException because the accessor has not been initialised; every getter
     * below that calls this gives null in that case too.
     */
    public static <T> T getComponent(Class<T> componentClass)
    {
        return worker == null ? null : worker.getComponent(componentClass);
    }

    public static <T> T getComponentOfType(Class<T> componentClass)
    {
        return getComponent(componentClass);
    }

    public static <T> T getOSGiComponentInstanceOfType(Class<T> componentClass)
    {
        // As with getComponent, this stub gives null when no worker has been handed in, where Jira
        // throws IllegalStateException.
        return worker == null ? null : worker.getOSGiComponentInstanceOfType(componentClass);
    }

    public static ApplicationProperties getApplicationProperties()
    {
        return getComponent(ApplicationProperties.class);
    }

    public static PermissionManager getPermissionManager()
    {
        return getComponent(PermissionManager.class);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext()
    {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static UserManager getUserManager()
    {
        return getComponent(UserManager.class);
    }

    public static CustomFieldManager getCustomFieldManager()
    {
        return getComponent(CustomFieldManager.class);
    }

    public static GroupManager getGroupManager()
    {
        return getComponent(GroupManager.class);
    }

    public static ProjectManager getProjectManager()
    {
        return getComponent(ProjectManager.class);
    }

    public static PluginAccessor getPluginAccessor()
    {
        return getComponent(PluginAccessor.class);
    }

    public static I18nHelper.BeanFactory getI18nHelperFactory()
    {
        return getComponent(I18nHelper.BeanFactory.class);
    }

    public static ComponentClassManager getComponentClassManager()
    {
        return getComponent(ComponentClassManager.class);
    }

    public static VelocityManager getVelocityManager()
    {
        return getComponent(VelocityManager.class);
    }

    public static IssueManager getIssueManager()
    {
        return getComponent(IssueManager.class);
    }

    public static IssueFactory getIssueFactory()
    {
        return getComponent(IssueFactory.class);
    }

    public static WorklogManager getWorklogManager()
    {
        return getComponent(WorklogManager.class);
    }

    public static ConstantsManager getConstantsManager()
    {
        return getComponent(ConstantsManager.class);
    }

    public static SubTaskManager getSubTaskManager()
    {
        return getComponent(SubTaskManager.class);
    }

    public static FieldScreenRendererFactory getFieldScreenRendererFactory()
    {
        return getComponent(FieldScreenRendererFactory.class);
    }

    public static FieldManager getFieldManager()
    {
        return getComponent(FieldManager.class);
    }

    public static com.atlassian.jira.config.LocaleManager getLocaleManager()
    {
        return getComponent(com.atlassian.jira.config.LocaleManager.class);
    }

    public static com.atlassian.jira.user.preferences.UserPreferencesManager getUserPreferencesManager()
    {
        return getComponent(com.atlassian.jira.user.preferences.UserPreferencesManager.class);
    }

    public static com.atlassian.jira.issue.customfields.manager.OptionsManager getOptionsManager()
    {
        return getComponent(com.atlassian.jira.issue.customfields.manager.OptionsManager.class);
    }

    public static com.atlassian.plugin.webresource.WebResourceManager getWebResourceManager()
    {
        return getComponent(com.atlassian.plugin.webresource.WebResourceManager.class);
    }

    public static com.atlassian.jira.security.GlobalPermissionManager getGlobalPermissionManager()
    {
        return getComponent(com.atlassian.jira.security.GlobalPermissionManager.class);
    }
}
