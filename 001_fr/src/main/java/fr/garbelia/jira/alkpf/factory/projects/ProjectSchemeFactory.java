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
public class ProjectSchemeFactory
{
    private final ModelDescriptor model;
    private final SchemeConfigFactory schemeConfigFactory;
    private final ProjectManager projectManager;
    private final ProjectRoleManager projectRoleManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final NotificationSchemeManager notificationSchemeManager;

    public ProjectSchemeFactory(ModelDescriptor model, SchemeConfigFactory schemeConfigFactory, ProjectManager projectManager,
        ProjectRoleManager projectRoleManager, IssueTypeSchemeManager issueTypeSchemeManager, WorkflowSchemeManager workflowSchemeManager,
        FieldScreenSchemeManager fieldScreenSchemeManager, PermissionSchemeManager permissionSchemeManager,
        NotificationSchemeManager notificationSchemeManager)
    {
        this.model = model;
        this.schemeConfigFactory = schemeConfigFactory;
        this.projectManager = projectManager;
        this.projectRoleManager = projectRoleManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
    }

    /** Creates the model's project roles that don't exist. */
    public void createProjectRoles()
    {
        for (ProjectRole projectRole : model.getProjectRoles())
        {
            if (projectRoleManager.getProjectRole(projectRole.getName()) == null)
                projectRoleManager.createRole(projectRole);
        }
    }

    /** The project category of that name, created when there is none. */
    public ProjectCategory createProjectCategory(String name, String description) throws GenericEntityException
    {
        for (ProjectCategory category : projectManager.getAllProjectCategories())
        {
            if (category.getName().equals(name))
                return category;
        }
        return projectManager.createProjectCategory(name, description);
    }

    /**
     * The project of the fields' key (created from the fields key, name and description when there is
     * none), in the category, with the issue type scheme of the model code "issueTypeCode" of the
     * other fields and the model's workflow, screen, permission and notification schemes.
     */
    public Project initProject(Map projectFields, ProjectCategory projectCategory, Map otherFields) throws FactoryException
    {
        IssueTypeSchemeDescriptor issueTypes = (IssueTypeSchemeDescriptor) model.getIssueTypeSchemeDescriptors().get(otherFields.get("issueTypeCode"));
        if (issueTypes == null)
            throw new FactoryException("No issue type scheme for the model code [" + otherFields.get("issueTypeCode") + "]");
        Scheme[] schemes = { scheme(issueTypeSchemeManager, issueTypes.getName()),
            scheme(workflowSchemeManager, schemeConfigFactory.getWorkflowSchemeName()),
            scheme(fieldScreenSchemeManager, schemeConfigFactory.getScreenSchemeName()),
            scheme(permissionSchemeManager, schemeConfigFactory.getPermissionSchemeName()),
            scheme(notificationSchemeManager, schemeConfigFactory.getNotificationSchemeName()) };

        Project project = projectManager.getProjectObjByKey((String) projectFields.get("key"));
        if (project == null)
            project = projectManager.createProject((String) projectFields.get("key"), (String) projectFields.get("name"),
                (String) projectFields.get("description"));
        projectManager.setProjectCategory(project, projectCategory);
        MemorySchemeManager[] managers = { issueTypeSchemeManager, workflowSchemeManager, fieldScreenSchemeManager, permissionSchemeManager,
            notificationSchemeManager };
        for (int i = 0; i < managers.length; i++)
            managers[i].addSchemeToProject(project, schemes[i]);
        return project;
    }

    private static Scheme scheme(MemorySchemeManager schemeManager, String name) throws FactoryException
    {
        Scheme scheme = schemeManager.getScheme(name);
        if (scheme == null)
            throw new FactoryException("The scheme [" + name + "] is not set up: configure the model first");
        return scheme;
    }
}
