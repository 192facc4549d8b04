package fr.garbelia.jira.alkpf.factory.model;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.roles.ProjectRole;

import fr.garbelia.jira.alkpf.factory.Factories;
import fr.garbelia.jira.alkpf.factory.fields.FieldDescriptor;
import fr.garbelia.jira.alkpf.factory.permissions.PermissionSchemeEntitiesDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Describes a model that the factories set up: its name, the fields of its screens, its issue type
 * schemes (by model code), project roles, permissions and notifications.
 */
public interface ModelDescriptor {

    void setFactories(Factories factories);

    /**
     * This is the prefix of every scheme name: "Sales" gives "Sales Screen Scheme".
     */
    String getModelSchemeName();

    /**
     * Called with the issue type's name, not its id.
     */
    List<FieldDescriptor> getConcernedFields(String issueType);

    String getAssociatedFieldConfigKey(IssueType issueType);

    String getAssociatedScreenKey(IssueType issueType);

    /** The issue type scheme descriptors, by model code. */
    Map getIssueTypeSchemeDescriptors();

    String getNotificationTypes();

    List<ProjectRole> getProjectRoles();

    List<PermissionSchemeEntitiesDescriptor> getPermissions();

    /** The notification scheme entries (NotificationSchemeEntitiesDescriptor). */
    List getNotifications();

    /**
     * Keyed by issue type object, unlike getConcernedFields.
     */
    Map getTransitionWorkflowFields(IssueType issueType);
}
