// Stand-in for the host: the services that the worklog REST resources and the log-work gadget take:
// the issue finder, the REST beans of users, the project roles service, the gadgets' configurations
// (dashboards are not rebuilt: none at start), the request being served, the date-time formatter.
// The host has no search index here (searches read the issues directly).
package host;

import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.config.util.IndexingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.rest.IssueFinder;
import com.atlassian.jira.issue.fields.rest.json.UserBeanFactory;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.portal.PortletConfigurationManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.web.HttpServletVariables;

public final class RestLayer
{
    private RestLayer()
    {
    }

    /** Adds the layer's services to a container that holds the issue layer and the base URLs. */
    public static void addServices(Container container)
    {
        container.add(new IssueFinder.Default(container.getComponent(IssueManager.class), container.getComponent(PermissionManager.class),
                container.getComponent(JiraAuthenticationContext.class)));
        container.add(new UserBeanFactory.Default(container.getComponent(JiraBaseUrls.class)));
        container.add(new ProjectRoleService.Default(container.getComponent(ProjectRoleManager.class)));
        container.add(new PortletConfigurationManager.Memory());
        container.add(new HttpServletVariables.Default());
        container.add(container.getComponent(DateTimeFormatterFactory.class).formatter());
        container.add((IndexingConfiguration) () -> false);
        container.add(new com.atlassian.jira.util.EmailFormatter()
        {
        });
        container.add(new com.atlassian.jira.avatar.AvatarService()
        {
        });
        container.add(new com.atlassian.plugin.webresource.WebResourceManager()
        {
        });
    }
}
