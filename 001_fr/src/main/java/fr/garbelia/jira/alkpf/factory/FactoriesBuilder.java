package fr.garbelia.jira.alkpf.factory;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;

import fr.garbelia.jira.alkpf.factory.constants.ConstantsFactory;
import fr.garbelia.jira.alkpf.factory.constants.ConstantsMappingManager;
import fr.garbelia.jira.alkpf.factory.customfields.CustomfieldsFactory;
import fr.garbelia.jira.alkpf.factory.model.ModelDescriptor;
import fr.garbelia.jira.alkpf.factory.notifications.DefaultNotificationsFactory;
import fr.garbelia.jira.alkpf.factory.projects.ProjectSchemeFactory;
import fr.garbelia.jira.alkpf.factory.schemes.SchemeConfigFactory;
import fr.garbelia.jira.alkpf.factory.screens.ScreenFactory;
import fr.garbelia.jira.alkpf.factory.workflows.WorkflowsFactory;

/**
 * Builds the factories of a model over the host's managers, and hands them to the model.
 */
public class FactoriesBuilder
{
    private final ConstantsManager constantsManager;
    private final TranslationManager translationManager;
    private final CustomFieldManager customFieldManager;
    private final EventTypeManager eventTypeManager;
    private final ProjectManager projectManager;
    private final ProjectRoleManager projectRoleManager;
    private final WorkflowManager workflowManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final NotificationSchemeManager notificationSchemeManager;
    private final ConstantsMappingManager constantsMappingManager;

    public FactoriesBuilder(ConstantsManager constantsManager, TranslationManager translationManager, CustomFieldManager customFieldManager,
        EventTypeManager eventTypeManager, ProjectManager projectManager, ProjectRoleManager projectRoleManager, WorkflowManager workflowManager,
        WorkflowSchemeManager workflowSchemeManager, IssueTypeSchemeManager issueTypeSchemeManager,
        FieldScreenSchemeManager fieldScreenSchemeManager, PermissionSchemeManager permissionSchemeManager,
        NotificationSchemeManager notificationSchemeManager, ConstantsMappingManager constantsMappingManager)
    {
        this.constantsManager = constantsManager;
        this.translationManager = translationManager;
        this.customFieldManager = customFieldManager;
        this.eventTypeManager = eventTypeManager;
        this.projectManager = projectManager;
        this.projectRoleManager = projectRoleManager;
        this.workflowManager = workflowManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.notificationSchemeManager = notificationSchemeManager;
        this.constantsMappingManager = constantsMappingManager;
    }

    public Factories getFactories(ModelDescriptor model)
    {
        SchemeConfigFactory schemeConfigFactory = new SchemeConfigFactory(model, constantsManager, projectRoleManager, eventTypeManager,
            issueTypeSchemeManager, fieldScreenSchemeManager, permissionSchemeManager, notificationSchemeManager);
        Factories factories = new Factories(new ConstantsFactory(constantsManager, translationManager), new CustomfieldsFactory(customFieldManager),
            new WorkflowsFactory(workflowManager, workflowSchemeManager, constantsMappingManager), new DefaultNotificationsFactory(eventTypeManager),
            new ScreenFactory(customFieldManager), schemeConfigFactory,
            new ProjectSchemeFactory(model, schemeConfigFactory, projectManager, projectRoleManager, issueTypeSchemeManager, workflowSchemeManager,
                fieldScreenSchemeManager, permissionSchemeManager, notificationSchemeManager));
        model.setFactories(factories);
        return factories;
    }
}
