/*
 * Derives every scheme name from the model's scheme name: a model named "Agile" gives "Agile
 * Screen Scheme", "Agile Permission Scheme", and so on. `createSchemes` builds entity lists in
 * three passes — issue types with their screen fields, permissions, then notifications — and
 * creates each scheme only if none has its name. The pass needs the issue types, event types and
 * project roles it names to exist already, or it throws `FactoryException`. A failure partway
 * leaves the schemes created before it in place. An existing scheme is never updated, so entities
 * added to the model later don't reach a scheme created earlier.
 */
package fr.garbelia.jira.alkpf.factory.schemes;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.scheme.MemorySchemeManager;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;
import fr.garbelia.jira.alkpf.factory.fields.FieldDescriptor;
import fr.garbelia.jira.alkpf.factory.model.ModelDescriptor;
import fr.garbelia.jira.alkpf.factory.notifications.NotificationSchemeEntitiesDescriptor;
import fr.garbelia.jira.alkpf.factory.permissions.PermissionSchemeEntitiesDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the schemes of a model, named after it: its issue type schemes, the screens of their
 * issue types, its permission and notification schemes (its workflow scheme is the workflows
 * factory's). A scheme that exists already stays as it is.
 */
public class SchemeConfigFactory {

    private final ModelDescriptor model;
    private final ConstantsManager constantsManager;
    private final ProjectRoleManager projectRoleManager;
    private final EventTypeManager eventTypeManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final NotificationSchemeManager notificationSchemeManager;

    public SchemeConfigFactory(ModelDescriptor _model, ConstantsManager _constantsManager, ProjectRoleManager _projectRoleManager,
        EventTypeManager _eventTypeManager, IssueTypeSchemeManager _issueTypeSchemeManager, FieldScreenSchemeManager _fieldScreenSchemeManager,
        PermissionSchemeManager _permissionSchemeManager, NotificationSchemeManager _notificationSchemeManager) {
        this.model = _model;
        this.constantsManager = _constantsManager;
        this.projectRoleManager = _projectRoleManager;
        this.eventTypeManager = _eventTypeManager;
        this.issueTypeSchemeManager = _issueTypeSchemeManager;
        this.fieldScreenSchemeManager = _fieldScreenSchemeManager;
        this.permissionSchemeManager = _permissionSchemeManager;
        this.notificationSchemeManager = _notificationSchemeManager;
    }

    public String getWorkflowSchemeName() {
        return model.getModelSchemeName() + " Workflow Scheme";
    }

    public String getWorkflowSchemeDescription() {
        return "Workflow Scheme defined for Model " + model.getModelSchemeName();
    }

    public String getScreenSchemeName() {
        return model.getModelSchemeName() + " Screen Scheme";
    }

    public String getPermissionSchemeName() {
        return model.getModelSchemeName() + " Permission Scheme";
    }

    public String getNotificationSchemeName() {
        return model.getModelSchemeName() + " Notification Scheme";
    }

    public void createSchemes() throws FactoryException {
        // One screen list is shared across all issue type schemes, so every issue type's fields
        // end up in the single screen scheme of the model.
        List<SchemeEntity> screens = new ArrayList<SchemeEntity>();
        for (Object value : model.getIssueTypeSchemeDescriptors().values()) {
            IssueTypeSchemeDescriptor descriptor = (IssueTypeSchemeDescriptor) value;
            List<SchemeEntity> issueTypes = new ArrayList<SchemeEntity>();
            for (String name : descriptor.getIssueTypes()) {
                // Throws for an unknown issue type name, which is matched without case; the issue
                // type must exist before this runs.
                IssueType issueType = (IssueType) constant(ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE, name);
                // Each issue type becomes an "issuetype" entry carrying its id.
                issueTypes.add(new SchemeEntity("issuetype", issueType.getId()));
                for (FieldDescriptor field : model.getConcernedFields(name)) {
                    // Each field the model lists for this issue type name gives one entry with its
                    // tab name, field id and the issue type's id. An issue type found in two
                    // schemes adds its fields twice.
                    screens.add(new SchemeEntity(null, field.getTabName(), field.getFieldId(), issueType.getId(), null, null));
                }
            }
            // Created under the descriptor's own name, not a name derived from the model; if that
            // name exists, these entries are dropped.
            create(issueTypeSchemeManager, descriptor.getName(), descriptor.getDescription(), issueTypes);
        }
        create(fieldScreenSchemeManager, getScreenSchemeName(), "Screens of the Model " + model.getModelSchemeName(), screens);

        List<SchemeEntity> permissions = new ArrayList<SchemeEntity>();
        for (PermissionSchemeEntitiesDescriptor descriptor : model.getPermissions()) {
            // Entries are the cross product of permissions and parameters: 2 permissions given to
            // 3 groups give 6 entries.
            for (ProjectPermissionKey permission : descriptor.getPermissions()) {
                for (String parameter : parameters(descriptor.getType(), descriptor.getParameters())) {
                    // The permission is stored by its key string, with the descriptor's type and
                    // the resolved parameter.
                    permissions.add(new SchemeEntity(null, descriptor.getType(), parameter, permission.permissionKey(), null, null));
                }
            }
        }
        create(permissionSchemeManager, getPermissionSchemeName(), "Permissions of the Model " + model.getModelSchemeName(), permissions);

        List<SchemeEntity> notifications = new ArrayList<SchemeEntity>();
        for (Object value : model.getNotifications()) {
            NotificationSchemeEntitiesDescriptor descriptor = (NotificationSchemeEntitiesDescriptor) value;
            for (String eventName : descriptor.getEventNames()) {
                // Event types are matched by exact, case-sensitive name. The full list is scanned
                // again for each event name, the first match wins, and an unknown name throws.
                EventType eventType = eventTypeManager.getEventTypes().stream().filter(type -> type.getName().equals(eventName)).findFirst()
                    .orElseThrow(() -> new FactoryException("No event type named [" + eventName + "]"));
                for (String parameter : parameters(descriptor.getType(), descriptor.getParameters())) {
                    // The event type's id goes into the entry, once per resolved parameter.
                    notifications.add(new SchemeEntity(null, descriptor.getType(), parameter, eventType.getId(), null, null));
                }
            }
        }
        create(notificationSchemeManager, getNotificationSchemeName(), "Notifications of the Model " + model.getModelSchemeName(), notifications);
    }

    /**
     * Matches without case and turns a missing constant into a `FactoryException` instead of a
     * null.
     */
    private IssueConstant constant(String _type, String _name) throws FactoryException {
        IssueConstant constant = constantsManager.getConstantByNameIgnoreCase(_type, _name);
        if (constant == null) {
            throw new FactoryException("No " + _type + " named [" + _name + "]");
        }
        return constant;
    }

    /**
     * The parameters of the entries: a role ("projectrole" of a permission, "Project_Role" of a
     * notification) is named by its id; no parameter gives one entry without.
     */
    private List<String> parameters(String _type, List<String> _names) throws FactoryException {
        // A null name list gives one null parameter, so the entry is still made without one, as
        // with "reporter". An empty list gives no parameters, so that descriptor adds no entries
        // at all.
        List<String> parameters = new ArrayList<String>();
        if (_names == null) {
            parameters.add(null);
            return parameters;
        }
        for (String name : _names) {
            // Only the two role types are resolved; group names and other parameters pass through
            // as given.
            if (!"projectrole".equals(_type) && !"Project_Role".equals(_type)) {
                parameters.add(name);
                continue;
            }
            ProjectRole role = projectRoleManager.getProjectRole(name);
            if (role == null) {
                throw new FactoryException("No project role named [" + name + "]");
            }
            // Role names become id strings, e.g. a role with id 10002 is stored as "10002"; an
            // unknown role name throws above.
            parameters.add(String.valueOf(role.getId()));
        }
        return parameters;
    }

    /**
     * Creates the scheme only when no scheme has the name; an existing one keeps its entities and
     * the given ones are discarded.
     */
    private static void create(MemorySchemeManager _schemeManager, String _name, String _description, List<SchemeEntity> _entities) {
        if (_schemeManager.getScheme(_name) == null) {
            _schemeManager.createScheme(_name, _description, _entities);
        }
    }
}
