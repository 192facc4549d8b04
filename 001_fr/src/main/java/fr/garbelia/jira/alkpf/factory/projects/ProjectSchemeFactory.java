/*
 * Performs the last stage of a model set-up: project roles, a category, and a project bound to the
 * model's five schemes. Order matters. Roles must exist before the scheme config factory builds
 * permission and notification entries, since it resolves roles by name. The schemes must exist
 * before `initProject`, which throws if any is missing. `initProject` resolves every scheme before
 * looking up or creating the project. A missing scheme therefore fails without creating a project
 * or changing its category. Existing roles, categories and projects are reused, so running the
 * set-up again doesn't duplicate them.
 */
package fr.garbelia.jira.alkpf.factory.projects;

import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.MemorySchemeManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;
import fr.garbelia.jira.alkpf.factory.model.ModelDescriptor;
import fr.garbelia.jira.alkpf.factory.schemes.IssueTypeSchemeDescriptor;
import fr.garbelia.jira.alkpf.factory.schemes.SchemeConfigFactory;

import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

/**
 * Sets up the projects of a model: its project roles, a project category, and a project of the
 * model with the model's schemes.
 */
public class ProjectSchemeFactory {

    private final ModelDescriptor model;
    private final SchemeConfigFactory schemeConfigFactory;
    private final ProjectManager projectManager;
    private final ProjectRoleManager projectRoleManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final NotificationSchemeManager notificationSchemeManager;

    public ProjectSchemeFactory(ModelDescriptor _model, SchemeConfigFactory _schemeConfigFactory, ProjectManager _projectManager,
        ProjectRoleManager _projectRoleManager, IssueTypeSchemeManager _issueTypeSchemeManager, WorkflowSchemeManager _workflowSchemeManager,
        FieldScreenSchemeManager _fieldScreenSchemeManager, PermissionSchemeManager _permissionSchemeManager,
        NotificationSchemeManager _notificationSchemeManager) {
        this.model = _model;
        this.schemeConfigFactory = _schemeConfigFactory;
        this.projectManager = _projectManager;
        this.projectRoleManager = _projectRoleManager;
        this.issueTypeSchemeManager = _issueTypeSchemeManager;
        this.workflowSchemeManager = _workflowSchemeManager;
        this.fieldScreenSchemeManager = _fieldScreenSchemeManager;
        this.permissionSchemeManager = _permissionSchemeManager;
        this.notificationSchemeManager = _notificationSchemeManager;
    }

    /** Creates the model's project roles that don't exist. */
    public void createProjectRoles() {
        // Roles are matched by name only; an existing role keeps its own description.
        for (ProjectRole projectRole : model.getProjectRoles()) {
            if (projectRoleManager.getProjectRole(projectRole.getName()) == null) {
                projectRoleManager.createRole(projectRole);
            }
        }
    }

    /** The project category of that name, created when there is none. */
    public ProjectCategory createProjectCategory(String _name, String _description) throws GenericEntityException {
        for (ProjectCategory category : projectManager.getAllProjectCategories()) {
            // Unlike the constants lookups, this name match is exact and case-sensitive, so
            // "Tools" and "tools" are two categories. The first match in the host's list wins.
            if (category.getName().equals(_name)) {
                return category;
            }
        }
        return projectManager.createProjectCategory(_name, _description);
    }

    /**
     * The project of the fields' key (created from the fields key, name and description when there is
     * none), in the category, with the issue type scheme of the model code "issueTypeCode" of the
     * other fields and the model's workflow, screen, permission and notification schemes.
     */
    public Project initProject(Map _projectFields, ProjectCategory _projectCategory, Map _otherFields) throws FactoryException {
        // The map is keyed by model code, so the code in the other fields must match a key
        // exactly; an unknown code ends in the exception below.
        IssueTypeSchemeDescriptor issueTypes = (IssueTypeSchemeDescriptor) model.getIssueTypeSchemeDescriptors().get(_otherFields.get("issueTypeCode"));
        if (issueTypes == null) {
            throw new FactoryException("No issue type scheme for the model code [" + _otherFields.get("issueTypeCode") + "]");
        }
        // The order here must match the managers array below, entry for entry: issue type,
        // workflow, screen, permission, notification.
        Scheme[] schemes = { scheme(issueTypeSchemeManager, issueTypes.getName()),
            scheme(workflowSchemeManager, schemeConfigFactory.getWorkflowSchemeName()),
            scheme(fieldScreenSchemeManager, schemeConfigFactory.getScreenSchemeName()),
            scheme(permissionSchemeManager, schemeConfigFactory.getPermissionSchemeName()),
            scheme(notificationSchemeManager, schemeConfigFactory.getNotificationSchemeName()) };

        // An existing project is reused with its own name and description; the name and
        // description fields are used only when the key has no project yet.
        Project project = projectManager.getProjectObjByKey((String) _projectFields.get("key"));
        if (project == null) {
            project = projectManager.createProject((String) _projectFields.get("key"), (String) _projectFields.get("name"),
                (String) _projectFields.get("description"));
        }
        // Set on every call, so running this again for an existing project moves it into the given
        // category.
        projectManager.setProjectCategory(project, _projectCategory);
        MemorySchemeManager[] managers = { issueTypeSchemeManager, workflowSchemeManager, fieldScreenSchemeManager, permissionSchemeManager,
            notificationSchemeManager };
        // The same index pairs a manager with its scheme: at i = 2, the field screen scheme
        // manager gets the "<model> Screen Scheme".
        for (int i = 0; i < managers.length; i++) {
            managers[i].addSchemeToProject(project, schemes[i]);
        }
        return project;
    }

    /**
     * Turns a null lookup into a `FactoryException` naming the scheme, so a project is never bound
     * to a missing scheme.
     */
    private static Scheme scheme(MemorySchemeManager _schemeManager, String _name) throws FactoryException {
        Scheme scheme = _schemeManager.getScheme(_name);
        if (scheme == null) {
            throw new FactoryException("The scheme [" + _name + "] is not set up: configure the model first");
        }
        return scheme;
    }
}
