/*
 * Holds the seven factories that set up one model, built together by `FactoriesBuilder`, which
 * also hands this holder to the model. The fields are final and set once, so a holder never
 * changes after construction, and a new model set-up gets a new holder. The scheme config factory
 * and the project scheme factory come as a pair: the project factory finds schemes under the names
 * the scheme config factory creates them with.
 */
package fr.garbelia.jira.alkpf.factory;

import fr.garbelia.jira.alkpf.factory.constants.ConstantsFactory;
import fr.garbelia.jira.alkpf.factory.customfields.CustomfieldsFactory;
import fr.garbelia.jira.alkpf.factory.notifications.DefaultNotificationsFactory;
import fr.garbelia.jira.alkpf.factory.projects.ProjectSchemeFactory;
import fr.garbelia.jira.alkpf.factory.schemes.SchemeConfigFactory;
import fr.garbelia.jira.alkpf.factory.screens.ScreenFactory;
import fr.garbelia.jira.alkpf.factory.workflows.WorkflowsFactory;

/**
 * The factories that set up one model.
 */
public class Factories {

    private final ConstantsFactory constantsFactory;
    private final CustomfieldsFactory customfieldsFactory;
    private final WorkflowsFactory workflowsFactory;
    private final DefaultNotificationsFactory notificationsFactory;
    private final ScreenFactory screenFactory;
    /**
     * In holders made by `FactoriesBuilder`, this is the same instance the project scheme factory
     * was built with, so scheme names agree between the two.
     */
    private final SchemeConfigFactory schemeConfigFactory;
    private final ProjectSchemeFactory projectSchemeFactory;

    /**
     * No argument is checked; a null factory is stored and only surfaces when its getter's result
     * is used.
     */
    public Factories(ConstantsFactory _constantsFactory, CustomfieldsFactory _customfieldsFactory, WorkflowsFactory _workflowsFactory,
        DefaultNotificationsFactory _notificationsFactory, ScreenFactory _screenFactory, SchemeConfigFactory _schemeConfigFactory,
        ProjectSchemeFactory _projectSchemeFactory) {
        this.constantsFactory = _constantsFactory;
        this.customfieldsFactory = _customfieldsFactory;
        this.workflowsFactory = _workflowsFactory;
        this.notificationsFactory = _notificationsFactory;
        this.screenFactory = _screenFactory;
        this.schemeConfigFactory = _schemeConfigFactory;
        this.projectSchemeFactory = _projectSchemeFactory;
    }

    public ConstantsFactory getConstantsFactory() {
        return constantsFactory;
    }

    public CustomfieldsFactory getCustomfieldsFactory() {
        return customfieldsFactory;
    }

    public WorkflowsFactory getWorkflowsFactory() {
        return workflowsFactory;
    }

    public DefaultNotificationsFactory getNotificationsFactory() {
        return notificationsFactory;
    }

    public ScreenFactory getScreenFactory() {
        return screenFactory;
    }

    public SchemeConfigFactory getSchemeConfigFactory() {
        return schemeConfigFactory;
    }

    /**
     * Its `initProject` needs the schemes set up by the scheme config factory first, or it throws.
     */
    public ProjectSchemeFactory getProjectSchemeFactory() {
        return projectSchemeFactory;
    }
}
