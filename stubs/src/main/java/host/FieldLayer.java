// Stand-in for the host: the services of the custom field and issue tab layer (the module types
// are in the launcher's HOST_MODULE_TYPES; the custom fields themselves in DefaultCustomFieldManager).
package host;

import com.atlassian.jira.association.UserAssociationStore;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.converters.DateTimePickerConverterImpl;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverterImpl;
import com.atlassian.jira.issue.customfields.manager.DefaultGenericConfigManager;
import com.atlassian.jira.issue.fields.config.manager.DefaultFieldConfigManager;
import com.atlassian.jira.issue.index.DefaultIssueIndexingService;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.plugin.userformat.DefaultUserFormats;
import com.atlassian.jira.project.DefaultProjectFactory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.util.UserManager;

public final class FieldLayer
{
    private FieldLayer()
    {
    }

    /** Adds the layer's services to a container that holds the users, projects and entity engine. */
    public static void addServices(Container container)
    {
        UserManager userManager = container.getComponent(UserManager.class);
        container.add(new MultiUserConverterImpl(userManager));
        container.add(new DateTimePickerConverterImpl(container.getComponent(DateTimeFormatterFactory.class)));
        container.add(new UserAssociationStore(container.getComponent(OfBizDelegator.class), userManager));
        container.add(new DefaultIssueIndexingService());
        container.add(new DefaultProjectFactory(container.getComponent(ProjectManager.class)));
        container.add(new DefaultUserFormats(userManager));
        container.add(new DefaultGenericConfigManager());
        container.add(new DefaultFieldConfigManager(container.getComponent(CustomFieldManager.class)));
    }
}
