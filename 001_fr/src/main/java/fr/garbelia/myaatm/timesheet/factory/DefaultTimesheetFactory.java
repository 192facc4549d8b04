/*
 * Sets up the Jira artifacts for timesheet management in two guarded phases.
 * configureTimesheetManagement creates the Timesheet issue type with four French-translated
 * statuses, three custom fields, five event types, project roles, a workflow bound to that issue
 * type and the schemes, then sets its configured flag. activateTimesheetManagement creates a
 * project category and project, registers a service for that project scheduled every 12 hours, and
 * sets its activated flag. Order matters: the workflow step reads the issue type cached by the
 * constants step, and the service step finds the project by the name the project step gives it.
 */
package fr.garbelia.myaatm.timesheet.factory;

import com.atlassian.core.util.DateUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.scheduler.cron.ConversionResult;
import com.atlassian.jira.scheduler.cron.SimpleToCronTriggerConverter;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.jira.alkpf.factory.Factories;
import fr.garbelia.jira.alkpf.factory.FactoriesBuilder;
import fr.garbelia.jira.alkpf.factory.constants.ConstantsFactory;
import fr.garbelia.jira.alkpf.factory.customfields.CustomfieldsFactory;
import fr.garbelia.jira.alkpf.factory.exception.FactoryException;
import fr.garbelia.jira.alkpf.factory.model.ModelDescriptor;
import fr.garbelia.jira.alkpf.factory.notifications.DefaultNotificationsFactory;
import fr.garbelia.jira.alkpf.factory.projects.ProjectSchemeFactory;
import fr.garbelia.jira.alkpf.factory.schemes.SchemeConfigFactory;
import fr.garbelia.jira.alkpf.factory.workflows.WorkflowSchemeAppender;
import fr.garbelia.jira.alkpf.factory.workflows.WorkflowsFactory;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.service.AutoTransitionService;
import fr.garbelia.myaatm.timesheet.TimesheetConstants;
import fr.garbelia.myaatm.timesheet.TimesheetManager;
import fr.garbelia.myaatm.timesheet.TimesheetModelDescriptor;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

public class DefaultTimesheetFactory implements TimesheetFactory {

    private Logger log = Logger.getLogger(DefaultTimesheetFactory.class);

    protected final ApplicationProperties applicationProperties;
    protected final ServiceManager serviceManager;
    protected final TimesheetManager timesheetManager;
    protected final TimesheetSchemeManager timesheetSchemeManager;
    protected final TimesheetService timesheetService;
    protected final ConstantsFactory constantsFactory;
    protected final CustomfieldsFactory customfieldsFactory;
    protected final WorkflowsFactory workflowsFactory;
    protected final DefaultNotificationsFactory notificationsFactory;
    protected final ProjectSchemeFactory projectSchemeFactory;
    protected final FactoriesBuilder factoriesBuilder;

    /**
     * Kept after construction because initSchemes fetches the SchemeConfigFactory from it on
     * demand.
     */
    protected Factories factories = null;
    /**
     * Cache filled by getIssueType. initWorkflows reads this field directly, so it must be set
     * before the workflow step runs.
     */
    private IssueType issueType;


    public DefaultTimesheetFactory(ApplicationProperties applicationProperties,
        ServiceManager serviceManager,
        TimesheetManager timesheetManager,
        TimesheetSchemeManager timesheetSchemeManager,
        TimesheetService _timesheetService,
        FactoriesBuilder _factoriesBuilder) {

        this.applicationProperties = applicationProperties;
        this.serviceManager = serviceManager;
        this.timesheetManager = timesheetManager;
        this.timesheetSchemeManager = timesheetSchemeManager;
        this.timesheetService = _timesheetService;
        this.factoriesBuilder = _factoriesBuilder;

        // The factories are built here, before the final factory fields below, because Java
        // requires final fields to be assigned in the constructor.
        ModelDescriptor configProvider = new TimesheetModelDescriptor();
        factories = factoriesBuilder.getFactories(configProvider);

        this.constantsFactory = factories.getConstantsFactory();
        this.customfieldsFactory = factories.getCustomfieldsFactory();
        this.workflowsFactory = factories.getWorkflowsFactory();
        this.notificationsFactory = factories.getNotificationsFactory();
        this.projectSchemeFactory = factories.getProjectSchemeFactory();
    }


    @Override
    public void configureTimesheetManagement() throws FactoryException {
        // Each step runs only while the configured flag is unset. A FactoryException from any step
        // propagates before the flag is set, so a later call reruns every step from
        // initIssueConstants.
        boolean doConfiguration = !timesheetManager.isTimesheetManagementConfigured();
        if (doConfiguration) {
            initIssueConstants();
            initCustomfields();
            initEventTypes();
            this.projectSchemeFactory.createProjectRoles();
            initSchemes();

            timesheetManager.setTimesheetManagementConfigured();
        }
    }

    @Override
    public void activateTimesheetManagement() throws FactoryException {
        boolean doActivation = !timesheetManager.isTimesheetManagementActivated();
        // The warning is logged on every call, including when activation is already done and
        // nothing else happens.
        log.warn("Starting activateTimesheetManagement");
        if (doActivation) {
            // initProject must come first, because initTimesheetService looks the project up by
            // name and does nothing when it is missing.
            this.initProject();
            this.initTimesheetService();

            timesheetManager.setTimesheetManagementActivated();
        }
    }

    protected void initTimesheetService() throws  FactoryException {
        // The name must equal the "name" entry of getProjectFields. When no project carries it,
        // the method returns without creating the service and without throwing.
        Project project = ComponentAccessor.getProjectManager().getProjectObjByName("Minyaa Timesheet Project");
        if (project != null) {
            try {
                // If no administrator is returned, anyAdmin.getKey() throws a
                // NullPointerException, which the catch below wraps in a FactoryException.
                ApplicationUser anyAdmin = timesheetService.getTimesheetAdministrator();
                // Service parameters map each key to a String array: PROJECT holds the project id
                // as text, and SEARCHER holds the administrator's user key.
                Map params = new HashMap();
                params.put("PROJECT", new String[] { project.getId().toString() });
                params.put("SEARCHER", new String[] { anyAdmin.getKey() });

                String serviceName = "Timesheet Service";
                // The current time and a 12-hour interval (DateUtils.HOUR_MILLIS * 12 = 43,200,000
                // ms) are converted into the cron string used for scheduling.
                ConversionResult result = new SimpleToCronTriggerConverter().convertToCronString(new Date(), DateUtils.HOUR_MILLIS * 12);
                final String cronExpression = result.cronString; // each 12 hours

                // A service already registered under this name is edited with the new schedule and
                // parameters instead of adding another one under the same name.
                if (serviceManager.getServiceWithName(serviceName) == null) {
                    serviceManager.addService(serviceName, AutoTransitionService.class.getName(), cronExpression, params);
                } else {
                    serviceManager.editServiceByName(serviceName, cronExpression, params);
                }


            } catch (Exception e) {
                // Any failure here, including one from the service manager, is logged and rethrown
                // as a FactoryException, so activateTimesheetManagement stops before setting its
                // flag.
                log.error("TimesheetService not created (Minyaa Workflow may be )", e);
                throw new FactoryException(e.getLocalizedMessage(), e);
            }
        }
    }





    protected void initProject() throws FactoryException {
        log.warn("Starting Project Initialisation");

        try {
            // The category is created first because the scheme factory's initProject receives it
            // together with the project fields.
            ProjectCategory projectCategory = this.projectSchemeFactory.createProjectCategory("Minyaa Timesheet Projects", "Set of Projects for Minyaa Timesheet Management");

            Map otherFields = new HashMap();
            // Extra field passed alongside the standard project fields. "TS" is handed to the
            // scheme factory as the issue type code.
            otherFields.put("issueTypeCode", "TS");
            this.projectSchemeFactory.initProject(this.getProjectFields(), projectCategory, otherFields);

        } catch (GenericEntityException e) {
            // Both catch branches do the same thing: print, log and wrap the error in a
            // FactoryException with its message and cause.
            e.printStackTrace();
            log.error(e);
            throw new FactoryException(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            throw new FactoryException(e.getLocalizedMessage(), e);
        }
    }


    @Override
    public void initProjectTimesheetScheme(Project _project) throws  Exception {
        Scheme timesheetScheme = null;



        // Removal runs before the add, so the default scheme object is fetched and attached only
        // after removeSchemesFromProject has handled the project's current schemes.
        timesheetSchemeManager.removeSchemesFromProject(_project);
        timesheetScheme = timesheetSchemeManager.getDefaultTimesheetSchemeObject();

        timesheetSchemeManager.addSchemeToProject(_project, timesheetScheme);
    }

    /**
     * Standard fields for the technical project: key MYAATS, an empty URL, and the name that
     * initTimesheetService later searches for.
     */
    private Map getProjectFields() {
        Map projectFields = new HashMap();
        projectFields.put("key", "MYAATS");
        projectFields.put("url", "");
        projectFields.put("description", "Default Technical Project for Timesheet Management");
        projectFields.put("name", "Minyaa Timesheet Project");
        return projectFields;
    }


    @Override
    public IssueType getIssueType() throws FactoryException {
        // Lazy cache. The first call asks constantsFactory for the "Timesheet" issue type with a
        // null second argument and stores it, and later calls return the stored object. A null
        // result is not cached, so the next call asks again.
        if (issueType == null) {
            this.issueType = constantsFactory.getIssueType("Timesheet", null, "/images/icons/genericissue.gif", "Technical Issue for Timesheet Management");
        }
        return this.issueType;
    }

    protected void initIssueConstants() throws FactoryException {
        log.warn(this.constantsFactory.getClass().getClassLoader().toString());
        // Called for its side effect of filling the issueType cache that initWorkflows needs later
        // in configureTimesheetManagement.
        this.getIssueType();
        // Four statuses, each given by name, icon path and description. The names are reused word
        // for word below as keys for the translations.
        this.constantsFactory.getStatus("Timesheet Initiated",                  "/images/icons/status_inprogress.gif",      "User Timesheet is initied (User Worklogs are catched)");
        this.constantsFactory.getStatus("Timesheet Submitted",                  "/images/icons/status_visible.gif",         "User Timesheet is ready for Approvation");
        this.constantsFactory.getStatus("Timesheet needs review",               "/images/icons/status_needinfo.gif",        "User Timesheet needs to be reviewed");
        this.constantsFactory.getStatus("Timesheet Validated",                  "/images/icons/status_closed.gif",          "User Timesheet is validated (All Worklogs are validated)");

        // French Translation
        Locale locale = ComponentAccessor.getLocaleManager().getLocale("fr_FR");
        // Each translation finds its status by the English name above, so renaming a status means
        // changing both its creation and its translation line.
        this.constantsFactory.translateIssueConstant(locale, ConstantsManager.STATUS_CONSTANT_TYPE,    "Timesheet Initiated",      "Feuille de Temps Initiée",                      "Feuille de Temps Initiée (Les saisies de temps sont associées)");
        this.constantsFactory.translateIssueConstant(locale, ConstantsManager.STATUS_CONSTANT_TYPE,    "Timesheet Submitted",      "Feuille de temps soumise",                     "La feuille de temps de l'utilisateur est prête pour la validation");
        this.constantsFactory.translateIssueConstant(locale, ConstantsManager.STATUS_CONSTANT_TYPE,    "Timesheet needs review",   "Feuille de temps à revoir",                    "La feuille de temps de l'utilisateur requiert une révision");
        this.constantsFactory.translateIssueConstant(locale, ConstantsManager.STATUS_CONSTANT_TYPE,    "Timesheet Validated",      "Feuille de Temps Validée",                      "La feuille de temps de l'utilisateur est validée par l'ensemble des approbateurs");
    }


    protected void initCustomfields() throws FactoryException {
        // Three global custom fields are added: start and end dates using the datetime type with
        // the datetime range searcher, and an aggregation text field with the text searcher. Null
        // lists are passed for the last two arguments.
        log.warn(this.customfieldsFactory.getClass().getClassLoader().toString());
        // Mandatory Custom Fields
        this.customfieldsFactory.addCustomFields("Timesheet Start Date", "global", "Start Date for managed Worklogs", "com.atlassian.jira.plugin.system.customfieldtypes:datetime", "com.atlassian.jira.plugin.system.customfieldtypes:datetimerange", (List) null, (List) null);
        this.customfieldsFactory.addCustomFields("Timesheet End Date", "global", "End Date for managed Worklogs", "com.atlassian.jira.plugin.system.customfieldtypes:datetime", "com.atlassian.jira.plugin.system.customfieldtypes:datetimerange", (List) null, (List) null);
        this.customfieldsFactory.addCustomFields("Timesheet Aggregation", "global", "How are aggregated Worklogs", "com.atlassian.jira.plugin.system.customfieldtypes:textfield", "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher", (List) null, (List) null);
        // refresh is called once after all three additions rather than after each one.
        this.customfieldsFactory.refresh();
    }

    protected void initEventTypes() throws FactoryException {
        // Five event types are added, each given a name, a description and a third argument equal
        // to the name. The first two share the same description text.
        this.notificationsFactory.addEventType("Timesheet Submitted",          "The Timesheet has been submitted by its owner.",            "Timesheet Submitted");
        this.notificationsFactory.addEventType("Timesheet needs a review",     "The Timesheet has been submitted by its owner.",            "Timesheet needs a review");
        this.notificationsFactory.addEventType("Review needed for a Worklog",  "A Woklog Review has been asked by a Timesheet Approver.",            "Review needed for a Worklog");
        this.notificationsFactory.addEventType("Timesheet Modified",           "A already submitted Timesheet has been modified by its Timesheet Owner.",   "Timesheet Modified");
        this.notificationsFactory.addEventType("Timesheet Validated",          "The Timesheet Validation has been fully validated by Approvers.", "Timesheet Validated");
    }

    protected void initNotificationsTypes() throws FactoryException {
    }

    protected void initWorkflows(String _workflowSchemeName, String _workflowSchemeDescription) throws FactoryException {
        try {
            // The appender is obtained for the scheme name and description that initSchemes reads
            // from the SchemeConfigFactory.
            WorkflowSchemeAppender appender = this.workflowsFactory.getWorkflowSchemeAppender(_workflowSchemeName, _workflowSchemeDescription);
            // The caller on the shared workflow reference is set to the runtime class (a subclass
            // if this factory is extended) before the workflow is added.
            TimesheetConstants.WF_TIMESHEET_REF.setCaller(getClass());

            // issueType must already be cached by getIssueType. If it is null, the resulting
            // NullPointerException is caught below and rethrown as a FactoryException.
            appender.addWorkflow(TimesheetConstants.WF_TIMESHEET_REF, issueType.getId());

        } catch (Exception e) {
            throw new FactoryException(e.getLocalizedMessage(), e);
        }
    }

    protected void initSchemes() throws FactoryException {

        try {
            // Workflows are added before createSchemes builds the schemes, and the default
            // timesheet scheme is requested last, with its return value unused.
            SchemeConfigFactory schemeConfigFactory = factories.getSchemeConfigFactory();
            String workflowSchemeName = schemeConfigFactory.getWorkflowSchemeName();
            String workflowSchemeDescription = schemeConfigFactory.getWorkflowSchemeDescription();
            this.initWorkflows(workflowSchemeName, workflowSchemeDescription);

            factories.getSchemeConfigFactory().createSchemes();
            this.timesheetSchemeManager.getDefaultTimesheetScheme();

        } catch (GenericEntityException e) {
            // Every failure, checked or not, leaves this method as a FactoryException carrying the
            // original message and cause.
            throw new FactoryException(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            throw new FactoryException(e.getLocalizedMessage(), e);
        }
    }

}
