/*
 * Keeps the host's managers, plus the constants mapping manager, and turns them into a fresh set
 * of factories for any model passed to `getFactories`. One scheme config factory is built per call
 * and shared between the holder and the project scheme factory. Both the scheme config factory and
 * the project scheme factory also receive the model itself. The result is then stored on the
 * model, so the model can reach the factories that describe its fields. Calling it again for the
 * same model replaces the model's factories with new instances.
 */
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
public class FactoriesBuilder {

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
    /**
     * Only the workflows factory is given this mapping manager; the other factories use the host's
     * managers directly.
     */
    private final ConstantsMappingManager constantsMappingManager;

    public FactoriesBuilder(ConstantsManager _constantsManager, TranslationManager _translationManager, CustomFieldManager _customFieldManager,
        EventTypeManager _eventTypeManager, ProjectManager _projectManager, ProjectRoleManager _projectRoleManager, WorkflowManager _workflowManager,
        WorkflowSchemeManager _workflowSchemeManager, IssueTypeSchemeManager _issueTypeSchemeManager,
        FieldScreenSchemeManager _fieldScreenSchemeManager, PermissionSchemeManager _permissionSchemeManager,
        NotificationSchemeManager _notificationSchemeManager, ConstantsMappingManager _constantsMappingManager) {
        this.constantsManager = _constantsManager;
        this.translationManager = _translationManager;
        this.customFieldManager = _customFieldManager;
        this.eventTypeManager = _eventTypeManager;
        this.projectManager = _projectManager;
        this.projectRoleManager = _projectRoleManager;
        this.workflowManager = _workflowManager;
        this.workflowSchemeManager = _workflowSchemeManager;
        this.issueTypeSchemeManager = _issueTypeSchemeManager;
        this.fieldScreenSchemeManager = _fieldScreenSchemeManager;
        this.permissionSchemeManager = _permissionSchemeManager;
        this.notificationSchemeManager = _notificationSchemeManager;
        this.constantsMappingManager = _constantsMappingManager;
    }

    /**
     * Each call creates new factory instances; nothing is kept between calls or shared between
     * models.
     */
    public Factories getFactories(ModelDescriptor _model) {
        // Built first because it is needed twice: once in the holder and once inside the project
        // scheme factory. Sharing it makes project set-up look schemes up under the exact names
        // they are created with, e.g. "<model> Permission Scheme".
        SchemeConfigFactory schemeConfigFactory = new SchemeConfigFactory(_model, constantsManager, projectRoleManager, eventTypeManager,
            issueTypeSchemeManager, fieldScreenSchemeManager, permissionSchemeManager, notificationSchemeManager);
        // Each factory gets only the managers it uses. For example, the custom field manager goes
        // to both the custom fields and screen factories, while the event type manager goes to the
        // notifications factory (and to the scheme config factory above).
        Factories factories = new Factories(new ConstantsFactory(constantsManager, translationManager), new CustomfieldsFactory(customFieldManager),
            new WorkflowsFactory(workflowManager, workflowSchemeManager, constantsMappingManager), new DefaultNotificationsFactory(eventTypeManager),
            new ScreenFactory(customFieldManager), schemeConfigFactory,
            new ProjectSchemeFactory(_model, schemeConfigFactory, projectManager, projectRoleManager, issueTypeSchemeManager, workflowSchemeManager,
                fieldScreenSchemeManager, permissionSchemeManager, notificationSchemeManager));
        // Must come after the holder is complete; from here the model can call into the factories.
        _model.setFactories(factories);
        return factories;
    }
}
