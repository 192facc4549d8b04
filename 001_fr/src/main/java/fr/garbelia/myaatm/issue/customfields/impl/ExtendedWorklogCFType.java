/*
 * Jira custom field type that stores no value of its own: it shows a log-work form on an issue and
 * turns what is submitted into a real worklog on that issue. Submitted parameters become a
 * WorklogAttributes object in getValueFromCustomFieldParams. validateFromParams checks them
 * against permissions, the worklog service and the start-date delay rule, and copies any errors
 * onto the field. createValue and updateValue then go through validateAndCreateWorklog:
 * validateWorklog picks a service validation by estimate-adjustment mode, and createWorklog
 * creates the worklog with the matching call, marks the author as working and sets the worklog
 * type. getVelocityParameters builds the template data for the form, while the stored-value
 * methods return null or nothing.
 */
package fr.garbelia.myaatm.issue.customfields.impl;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.issue.worklog.WorklogAdjustmentAmountInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogAdjustmentAmountResult;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogNewEstimateInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogNewEstimateResult;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.customfields.converters.DateTimePickerConverter;
import com.atlassian.jira.issue.customfields.impl.AbstractCustomFieldType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.NullCustomFieldParams;
import com.atlassian.jira.issue.fields.CommentVisibility;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.TimeTrackingSystemField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.ProjectFactory;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.web.action.util.CalendarLanguageUtil;
import com.atlassian.jira.web.util.HelpUtil;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import fr.garbelia.commons.date.ConvertersHelper;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedJiraServiceContextImpl;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.customfields.ValidableWorklogCFType;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogAttributes;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ofbiz.core.entity.GenericValue;

/**
 * Custom Field Type displaying a set of fields to add a worklog on this custom field, linked to specific issue (edit)
 */
public class ExtendedWorklogCFType
        extends AbstractCustomFieldType
        implements ValidableWorklogCFType {

    /**
     * Shared logger; createValue and createWorklog report failures here instead of throwing, so
     * callers of those methods never see a worklog error.
     */
    protected static final Logger log = Logger.getLogger(ExtendedWorklogCFType.class);

    /** The worklog service to use */
    protected MinyaaWorklogService minyaaWorklogService ;

    /** The worklog service to use */
    protected ExtendedWorklogService worklogService ;

    protected JiraAuthenticationContext authenticationContext ;
    protected DateTimeFormatterFactory dateTimeFormatterFactory ;  
    protected CommentService commentService ;
    protected ProjectRoleManager projectRoleManager ;
    protected ProjectFactory projectFactory ;
    protected WorklogTypeManager worklogTypeManager ;
    /**
     * Lists the worklog types allowed for an issue; getVelocityParameters uses it to fill the
     * template's type list.
     */
    private final WorklogTypeAccessor worklogTypeAccessor;
    protected ConstantsManager constantsManager ;
    protected UserManager userManager ;
    protected GroupManager groupManager ;
    protected WorkerManager workerManager ;
    /**
     * Not injected: the constructor fetches it from ConvertersHelper, and getNow uses it to format
     * the current date in the date-time picker format.
     */
    protected final DateTimePickerConverter dateConverter ;
    protected ApplicationProperties applicationProperties ;
    protected WorklogHelper worklogHelper ;
    protected WorklogManager worklogManager ;
    protected RendererManager rendererManager ;
    /**
     * Supplies days per week and hours per day to the template, and the legacy or modern mode
     * checked by isTimeTrackingModernMode.
     */
    protected TimeTrackingConfiguration timeTrackingConfiguration ;
    protected PageBuilderService pageBuilderService ;

    /**
     * Only stores the injected services in fields; dateConverter is the one field not passed in,
     * and nothing is validated or called here.
     */
    public ExtendedWorklogCFType(final JiraAuthenticationContext authenticationContext, final DateTimeFormatterFactory dateTimeFormatterFactory,
                              CommentService commentService, ProjectRoleManager projectRoleManager, 
                              ProjectFactory projectFactory, ApplicationProperties applicationProperties,
                              UserManager userManager, GroupManager groupManager,
                              ConstantsManager constantsManager,
                              WorkerManager _workerManager,
                              WorklogHelper _worklogHelper,
                              ExtendedWorklogService _worklogService,
                              MinyaaWorklogService _minyaaWorklogService,
                              WorklogTypeManager _worklogTypeManager,
                              final WorklogTypeAccessor _worklogTypeAccessor,
                              WorklogManager _worklogManager,
                              RendererManager _rendererManager,
                              final TimeTrackingConfiguration _timeTrackingConfiguration,
                              final PageBuilderService _pageBuilderService) 
    {
        this.authenticationContext = authenticationContext ;
        this.dateTimeFormatterFactory = dateTimeFormatterFactory ;
        this.commentService = commentService ;
        this.projectRoleManager = projectRoleManager ;
        this.projectFactory = projectFactory ;
        this.dateConverter = ConvertersHelper.getDateTimePickerConverter();
        this.applicationProperties =  applicationProperties ;
        this.constantsManager = constantsManager ;
        this.userManager =  userManager ;
        this.groupManager =  groupManager ;
        this.workerManager =  _workerManager ;
        this.worklogHelper = _worklogHelper ;
        this.worklogService = _worklogService ;
        this.minyaaWorklogService = _minyaaWorklogService ;
        this.worklogTypeManager = _worklogTypeManager;
        this.worklogTypeAccessor = _worklogTypeAccessor;
        this.rendererManager = _rendererManager;
        this.worklogManager = _worklogManager;
        this.timeTrackingConfiguration = _timeTrackingConfiguration;
        this.pageBuilderService = _pageBuilderService ;
    }


    /**
     * Do not use
     */
    @Override
    public String getStringFromSingularObject(Object singularObject) {
        // Returns null for any input, because the field keeps no singular value to turn into text.
        return null;
    }

    /**
     * Do not use
     */
    @Override
    public Object getSingularObjectFromString(String string) throws FieldValidationException {
        // Returns null for any string, as the inverse conversion above does.
        return null;
    }

    /**
     * Do nothing
     */
    @Override
    public Set remove(CustomField field) {
        // Reports no affected issues when the field is removed, since nothing is stored against
        // issues for it.
        return Collections.EMPTY_SET ;
    }






    
    /**
     *  Validates the worklog attributes carried by the field parameters.
     */
    @Override
    public void validateFromParams(CustomFieldParams _relevantParams, 
                                   ErrorCollection _errorCollectionToAddTo, 
                                   FieldConfig _fieldConfig) {
        // Stays null when the parameters are null, a NullCustomFieldParams, or hold exactly one
        // key; that case falls to the else branch below and adds a "No Worklog Attribute" error.
        WorklogAttributes wA = null ;
        try {
            wA = (WorklogAttributes) getValueFromCustomFieldParams(_relevantParams) ;
            if (wA != null) {
                // Built as the author when an author name is given: a known author gives an
                // extended context carrying both the remote user and the author, and an unknown
                // one gives a plain context that already holds an authorName error, which is then
                // copied out below.
                final JiraServiceContext jiraServiceContext = getJiraServiceContext(/*identified as*/true, wA) ;
                // A form that is neither activated nor carries a logged time is not validated at
                // all and adds no error.
                if (wA.isActivated() || (wA.getTimeLogged() != null)) {
                    if (wA.getAuthorName() != null) {
                        /*Test if connected User has permission to create worklog for team member */
                        boolean hasPermissionToCreateForTeam = minyaaWorklogService.hasPermissionToCreateForTeam(getJiraServiceContext(/*not as*/false, null), wA.getProject()) ;
                        // The team check runs on the plain context of the connected user (built
                        // with identifiedAs false), since the question is whether that user may
                        // log for someone else; a refusal is keyed to the prefixed authorName
                        // field.
                        if (!hasPermissionToCreateForTeam) {
                            jiraServiceContext.getErrorCollection().addError(wA.getErrorFieldPrefix() + "authorName", getI18nBean().getText("admin.errors.issues.no.permission.to.log"));
                        }
                    }
                    // Service validation writes its errors into the same context collection as the
                    // checks above, so all of them are reported together.
                    worklogService.validateWorklogAttributes(jiraServiceContext, wA) ;
                    // Checks the parsed start date against the project's allowed delay; a refusal
                    // reuses the no-permission text, keyed to the prefixed startDate field.
                    boolean workableAfterDelay = minyaaWorklogService.isWorkableAfterDelay(jiraServiceContext, wA.getParsedStartDate(), wA.getProject());
                    if (!workableAfterDelay) {
                        jiraServiceContext.getErrorCollection().addError(wA.getErrorFieldPrefix() + "startDate", getI18nBean().getText("admin.errors.issues.no.permission.to.log"));
                    }
                    // Errors are copied twice: once under their own keys, then joined into one
                    // text under the custom field id. For example, {"p_startDate": "msg"} gives
                    // "p_startDate : msg\n". Only keyed errors are copied here, not field-less
                    // error messages.
                    if (jiraServiceContext.getErrorCollection().hasAnyErrors()) {
                        Map errors = jiraServiceContext.getErrorCollection().getErrors() ;
                        _errorCollectionToAddTo.addErrors(errors) ;
                        StringBuffer fieldErrorMsg = new StringBuffer() ;
                        Iterator it = errors.keySet().iterator() ;
                        while (it.hasNext()) {
                            String fieldId = (String) it.next() ;
                            /* Gather each field error into one message */
                            fieldErrorMsg.append(fieldId).append(" : ")
                                    .append((String) errors.get(fieldId)).append("\n") ;
                        }
                        /* Set errors under field for front-end error message */
                        _errorCollectionToAddTo.addError(_fieldConfig.getCustomField().getId(), fieldErrorMsg.toString()) ;
                    }
                }
            } else {
                // Reached for null, NullCustomFieldParams or single-key parameters, so a
                // submission carrying only one key always fails validation.
                _errorCollectionToAddTo.addError(_fieldConfig.getCustomField().getId(), "No Worklog Attribute to validate") ;
            }
        } catch (FieldValidationException e) {
            // Conversion failures from getValueFromCustomFieldParams are shown under the custom
            // field id with the exception message.
            _errorCollectionToAddTo.addError(_fieldConfig.getCustomField().getId(), e.getMessage()) ;
        }
    }




    
        /**
         * Remote user comes from the global authentication context. Only when identifiedAs is true
         * and the attributes name an author is the author looked up. For example, author "bob"
         * unknown to the user manager yields a plain context already holding the error "The user
         * bob is uknown ...", so validateAndCreateWorklog will refuse to create the worklog.
         */
        public JiraServiceContext getJiraServiceContext(boolean identifiedAs, WorklogAttributes _wA) {
            ApplicationUser remoteUser = ComponentAccessor.getJiraAuthenticationContext().getUser();
            JiraServiceContext jiraServiceContext = null;
            if ((_wA != null) && (_wA.getAuthorName() != null) && (identifiedAs)) {
                ApplicationUser author = this.userManager.getUserByName(_wA.getAuthorName());
                if (author != null) {
                    jiraServiceContext = new ExtendedJiraServiceContextImpl(remoteUser, author);
                } else {
                    jiraServiceContext = new JiraServiceContextImpl(remoteUser);
                    jiraServiceContext.getErrorCollection().addError(_wA.getErrorFieldPrefix() + "authorName", "The user " + _wA.getAuthorName() + " is uknown ...");
                }
            } else {
                jiraServiceContext = new JiraServiceContextImpl(remoteUser);
            }
            return jiraServiceContext;
        }


    
    /**
     * Validates and creates the worklog described by the value; errors are logged.
     */
    @Override
    public void createValue(CustomField _field, Issue _issue, Object _value) {
        // Values of any other type, null included, are ignored without error.
        if (_value instanceof WorklogAttributes) {
            WorklogAttributes wA = (WorklogAttributes) _value ;
            JiraServiceContext jiraServiceContext = getJiraServiceContext(/*identified as*/true, wA) ;
            // Creation only happens for a non-null time that is neither "" nor "0"; "0" is skipped
            // silently, while a value such as "0m" passes this check and goes on to service
            // validation.
            if (wA.getTimeLogged() != null && !"".equals(wA.getTimeLogged()) && !"0".equals(wA.getTimeLogged())) {
                // Writes validation and creation errors into the context's collection rather than
                // returning them.
                this.validateAndCreateWorklog(jiraServiceContext, wA, _issue) ;
                if (jiraServiceContext.getErrorCollection().hasAnyErrors()) {
                    // Errors are only logged: keyed errors as "key : message" lines, followed by
                    // field-less messages, so the issue save itself does not fail.
                    Map errors = jiraServiceContext.getErrorCollection().getErrors() ;
                    StringBuffer fieldErrorMsg = new StringBuffer() ;
                    Iterator it = errors.keySet().iterator() ;
                    while (it.hasNext()) {
                        String fieldId = (String) it.next() ;
                        fieldErrorMsg.append(fieldId).append(" : ")
                                     .append(errors.get(fieldId)).append("\n") ;
                    }
                    // Field-less messages are added as well, unlike in validateFromParams, which
                    // copies only keyed errors.
                    Collection errorMessages = jiraServiceContext.getErrorCollection().getErrorMessages() ;
                    it = errorMessages.iterator() ;
                    while (it.hasNext()) {
                        String fieldId = (String) it.next() ;
                        fieldErrorMsg.append(fieldId).append("\n") ;
                    }
                    log.error(fieldErrorMsg.toString()) ;
                }
            }
        }
    }


    /**
     * Creates only if the context has no errors after validation, and errors already in it, such
     * as an unknown author, count too. Returns null when nothing was created.
     */
    protected Worklog validateAndCreateWorklog(JiraServiceContext _jiraServiceContext, WorklogAttributes _wA, Issue _issue) {
        Worklog worklog = null ;
        final WorklogResult worklogResult = this.validateWorklog(_jiraServiceContext, _wA, _issue) ;
        if (!_jiraServiceContext.getErrorCollection().hasAnyErrors()) {
            worklog = this.createWorklog(_jiraServiceContext, worklogResult, _wA) ;
        }
        return worklog ;
    }




    /**
     * Same attributes go into a builder shared by all modes; only the final build step and the
     * service call depend on the adjust-estimate mode.
     */
    @Override
    public WorklogResult validateWorklog(JiraServiceContext _jiraServiceContext, 
                                         WorklogAttributes _worklogAttributes, Issue _issue) {
        /* Création d'un Worklog */
        CommentVisibility visibility = _worklogAttributes.getCommentVisibility() ;
		
        // Comment visibility is split into group level and role level id; the error prefix lets
        // service errors be keyed to this form's fields.
        WorklogInputParametersImpl.Builder inputBuilder =
                WorklogInputParametersImpl
                .issue(_issue)
                .timeSpent(_worklogAttributes.getTimeLogged())
                .startDate(_worklogAttributes.getParsedStartDate())
                .comment(_worklogAttributes.getComment())
                .groupLevel(visibility.getGroupLevel())
                .roleLevelId(visibility.getRoleLevel())
                .editableCheckRequired(_worklogAttributes.isEditIssue())
                .errorFieldPrefix(_worklogAttributes.getErrorFieldPrefix()) ;
        // Mode is compared case-insensitively on the constant, so a null mode is safe and falls to
        // the default branch. "new" builds new-estimate parameters, "manual" builds
        // adjustment-amount parameters, and anything else, "auto" included, uses plain validation.
        if ("new".equalsIgnoreCase(_worklogAttributes.getAdjustEstimate())) {
            WorklogNewEstimateInputParameters params =
                    inputBuilder
                    .newEstimate(_worklogAttributes.getNewEstimate())
                    .buildNewEstimate() ;
            // Returns a WorklogNewEstimateResult, which createWorklog casts back when the mode is
            // "new".
            return worklogService.validateCreateWithNewEstimate(_jiraServiceContext, params) ;
        } else if ("manual".equalsIgnoreCase(_worklogAttributes.getAdjustEstimate())) {
            WorklogAdjustmentAmountInputParameters params =
                    inputBuilder
                    .adjustmentAmount(_worklogAttributes.getAdjustmentAmount())
                    .buildAdjustmentAmount();
            // Returns a WorklogAdjustmentAmountResult, which createWorklog casts back when the
            // mode is "manual".
            return worklogService.validateCreateWithManuallyAdjustedEstimate(_jiraServiceContext, params) ;
        } else {  // By default auto
            WorklogInputParameters params = inputBuilder.build() ;
            // Covers "auto", null and any other mode; createWorklog then auto-adjusts for "auto"
            // and retains the estimate for the rest.
            return worklogService.validateCreate(_jiraServiceContext, params) ;
        }
    }





    /**
     * Must receive a result from validateWorklog built with the same adjustEstimate value, because
     * the "new" and "manual" branches cast the result to the matching subtype.
     */
    protected Worklog createWorklog(JiraServiceContext _jiraServiceContext, 
                                    WorklogResult _worklogResult,
                                    WorklogAttributes _worklogAttributes) { 

        Worklog worklog = null ;

        // Mode tests mirror validateWorklog: "auto" adjusts the remaining estimate automatically,
        // and any mode other than auto, new or manual keeps it unchanged.
        if ("auto".equalsIgnoreCase(_worklogAttributes.getAdjustEstimate())) {
            worklog = worklogService.createAndAutoAdjustRemainingEstimate(_jiraServiceContext, _worklogResult, true) ;
        } else if ("new".equalsIgnoreCase(_worklogAttributes.getAdjustEstimate())) {
            worklog = worklogService.createWithNewRemainingEstimate(_jiraServiceContext, (WorklogNewEstimateResult) _worklogResult, true) ;
        } else if ("manual".equalsIgnoreCase(_worklogAttributes.getAdjustEstimate())) {
            worklog = worklogService.createWithManuallyAdjustedEstimate(_jiraServiceContext, (WorklogAdjustmentAmountResult) _worklogResult, true) ;
        } else {
            worklog = worklogService.createAndRetainRemainingEstimate(_jiraServiceContext, _worklogResult, true) ;
        }
        // Known author is marked by the worker manager as working on the worklog's issue; an
        // unknown author is only logged.
        ApplicationUser author = worklog.getAuthorObject();
        if (author != null) {
            this.workerManager.startWorking(author, worklog.getIssue()) ;
        } else {
            log.error("The author " + worklog.getAuthor() + " is unknown ...") ;
        }
        // A failure to set the worklog type is logged and swallowed, so the worklog already
        // created is still returned.
        try {
            this.minyaaWorklogService.updateWorklogType(worklog, _worklogAttributes.getWorklogType());
        } catch (Exception e) {
            log.error(e.getMessage(), e) ;
        }
        return worklog ;
    }






    /**
     * Editing an issue with this field creates a new worklog exactly as creation does; no earlier
     * worklog is changed.
     */
    @Override
    public void updateValue(CustomField _field, Issue _issue, Object _value) {
        createValue(_field, _issue, _value) ;
    }


    @Override
    public Object getValueFromCustomFieldParams(CustomFieldParams _relevantParams) throws FieldValidationException {
        // Example: parameters with two or more keys are parsed into attributes, while exactly one
        // key, null, or NullCustomFieldParams give null.
        if (_relevantParams != null 
            && !(_relevantParams instanceof NullCustomFieldParams)
            && _relevantParams.getAllKeys().size() != 1) {
            // Attributes are parsed from the raw parameters, using the formatter factory for dates
            // and the authentication context for the user.
            WorklogAttributes worklogAttributes = 
				new WorklogAttributes(dateTimeFormatterFactory, authenticationContext, _relevantParams) ;
            return worklogAttributes ;
        }
        return null ;
    }





    @Override
    public Object getStringValueFromCustomFieldParams(CustomFieldParams parameters) {
        // The "string" value is the same WorklogAttributes object (or null), not a String.
        return getValueFromCustomFieldParams(parameters) ;
    }




    /**
     *  Lets initialize velocity parameters. These parameters are used to render the required velocity templates.
     */
        @Override
        public Map<String, Object> getVelocityParameters(Issue issue, CustomField field,
                FieldLayoutItem fieldLayoutItem) {
            // Reuse the previous methods implementation
            Map<String, Object> velocityParams = super.getVelocityParameters(issue, field, fieldLayoutItem) ;

        // Without an issue, only the superclass parameters are returned and none of the form data
        // below is added.
        if (issue == null) {
            return velocityParams;
        }

        velocityParams.put("issue", issue);

        // Role and group lists feed the comment-visibility choices; both are empty when that kind
        // of visibility is disabled.
        velocityParams.put("roleLevels", getRoleLevels(issue)) ;
        velocityParams.put("groupLevels", getGroupLevels()) ;

        // Defaults are mode "auto", start date now, not activated, plus the project key and the
        // user's default worklog type; isEditIssue from these defaults is reused for the
        // permission check below.
        WorklogAttributes worklogAttributes = getDefaultWorklogAttributes(issue) ;
        velocityParams.put("defaultWorklogAttributes", worklogAttributes) ;
        velocityParams.put("daysPerWeek", this.timeTrackingConfiguration.getDaysPerWeek());
        velocityParams.put("hoursPerDay", this.timeTrackingConfiguration.getHoursPerDay());
        // Date, date-time and time formats come from Jira's global format settings for the picker
        // and for parsing.
        velocityParams.put("dateFormat", DateTimeFormatUtils.getDateFormat()) ;
        velocityParams.put("dateTimeFormat", DateTimeFormatUtils.getDateTimeFormat()) ;
        velocityParams.put("timeFormat", DateTimeFormatUtils.getTimeFormat()) ;
        velocityParams.put("dateTimePicker", Boolean.TRUE) ;
        velocityParams.put("isCreateIssue", Boolean.FALSE) ;
        // Adds whether the calendar has a translation for the user's language.
        populateCalendarParams(velocityParams) ;

        // Renderer descriptor comes from the field layout item's renderer type.
        populateRendererParams(velocityParams, fieldLayoutItem) ;

        // Side effect on the page being built: both web resources are required so the form's
        // scripts load, apart from the returned map.
        RequiredResources resources = this.pageBuilderService.assembler().resources() ;
        resources.requireWebResource("jira.webresources:worklog-timetracking-toggle") ;
        resources.requireWebResource("fr.garbelia.minyaa.jira-plugin-minyaa-time:myaatm-worklog") ;
        velocityParams.put("fieldLayoutItem", fieldLayoutItem) ;
        velocityParams.put("auiparams", new HashMap<String, String>()) ;

        velocityParams.put("helpUtil", HelpUtil.getInstance()) ;

        // Autocomplete limit read from the application property jira.ajax.autocomplete.limit.
        velocityParams.put("ajaxLimit", getAjaxLimit()) ;
        velocityParams.put("constantsManager", this.constantsManager) ;

        velocityParams.put("worklogTypeManager", this.worklogTypeManager);
        // Issue-specific types are converted by the accessor before the template gets them.
        List<WorklogType> worklogTypesForIssue = worklogTypeAccessor.getWorklogTypesFor(issue);
        velocityParams.put("worklogTypes", worklogTypeAccessor.toWorklogTypes(worklogTypesForIssue));
        velocityParams.put("isWorklogTypePresent", Boolean.TRUE);

        // Both permission flags are computed for the connected user through a plain, non-author
        // context.
        velocityParams.put("isHasPermissionToCreateWorklog", worklogService.hasPermissionToCreate(getJiraServiceContext(/*not as*/false, null), 
                                                                                                     issue, 
                                                                                                     worklogAttributes.isEditIssue()));
        velocityParams.put("isHasPermissionToCreateForTeam", 
                this.minyaaWorklogService.hasPermissionToCreateForTeam(getJiraServiceContext(/*not as*/false, null), 
                                                                       issue.getProjectObject()));
        return velocityParams ;
    }




    /**
     * Log-work and time-tracking flags for a template. When log work is required, the render flag
     * stays false and no estimate parameters are added; otherwise it needs a "timetracking" entry
     * in the values holder.
     */
    public Map<String, Object> getTimetrackingParams(Map fieldValuesHolder, FieldLayoutItem fieldLayoutItem, Issue issue) {
        Map<String, Object> timetrackingParams = new HashMap<String, Object>();

        boolean isTimeTrackingPresentAndShouldBeRendered = false;
        boolean isLogWorkRequired = fieldLayoutItem.isRequired();

        if (!isLogWorkRequired) {
            isTimeTrackingPresentAndShouldBeRendered = fieldValuesHolder != null && fieldValuesHolder.containsKey("timetracking");
            if (isTimeTrackingPresentAndShouldBeRendered) {
                TimeTrackingSystemField.TimeTrackingValue value = (TimeTrackingSystemField.TimeTrackingValue)fieldValuesHolder.get("timetracking");

                // Legacy mode renders only when the issue already has worklogs and shows the
                // original estimate; modern mode always renders and shows the remaining estimate
                // under its own field id.
                if (!isTimeTrackingModernMode()) {
                    isTimeTrackingPresentAndShouldBeRendered = hasWorkStarted(issue);
                    timetrackingParams.put("timeTrackingFieldId","timetracking");
                    timetrackingParams.put("remainingEstimateDisplayValue", value.getEstimateDisplayValue());
                } else {
                    timetrackingParams.put("timeTrackingFieldId","timetracking_remainingestimate");
                    timetrackingParams.put("remainingEstimateDisplayValue", value.getRemainingEstimateDisplayValue());
                }
            }
        }

        timetrackingParams.put("isTimeTrackingPresentAndShouldBeRendered", Boolean.valueOf(isTimeTrackingPresentAndShouldBeRendered));
        boolean isTimeTrackingRequired = false;

        // Time tracking counts as required only when the layout's timetracking item is required;
        // without a layout it stays false.
        if (fieldLayoutItem.getFieldLayout() != null) {
            FieldLayoutItem timeTrackingItem = fieldLayoutItem.getFieldLayout().getFieldLayoutItem("timetracking");
            isTimeTrackingRequired = timeTrackingItem.isRequired();
        }

        timetrackingParams.put("isTimeTrackingRequired", Boolean.valueOf(isTimeTrackingRequired));
        timetrackingParams.put("isLogWorkRequired", Boolean.valueOf(isLogWorkRequired));

        return timetrackingParams;
    }

    private boolean isTimeTrackingModernMode() {
        // True only for MODERN mode; any other mode is treated as legacy by getTimetrackingParams.
        return this.timeTrackingConfiguration.getMode() == TimeTrackingConfiguration.Mode.MODERN;
    }

    private boolean hasWorkStarted(Issue issue) {
        // Work counts as started once the worklog manager returns at least one worklog for the
        // issue.
        return !this.worklogManager.getByIssue(issue).isEmpty();
    }


    /**
     * Retrieve user Limit to ajax completion on Text Inputs
     * @return Limit to ajax completion.
     */
    public String getAjaxLimit() {
        return applicationProperties.getDefaultBackedString("jira.ajax.autocomplete.limit");
    }


    /**
     * With no layout item, a null renderer type is passed to the renderer manager; renderer
     * parameters always start empty.
     */
    protected void populateRendererParams(Map<String, Object> velocityParams, FieldLayoutItem fieldLayoutItem) {
        String rendererType = null;
        if (fieldLayoutItem != null) {
            rendererType = fieldLayoutItem.getRendererType();
        }
        velocityParams.put("rendererDescriptor", this.rendererManager.getRendererForType(rendererType).getDescriptor());
        velocityParams.put("rendererParams", new HashMap<String, String>());
    }

    /**
     * With a null issue, the attributes are returned as constructed, without mode, date, project
     * or type defaults.
     */
    public WorklogAttributes getDefaultWorklogAttributes(Issue _issue) {
        WorklogAttributes worklogAttributes = new WorklogAttributes(dateTimeFormatterFactory, authenticationContext, _issue) ;
        if (_issue != null) {
            worklogAttributes.setAdjustEstimate("auto") ;
            worklogAttributes.setStartDate(this.getNow()) ;
            worklogAttributes.setActivated(false);
            worklogAttributes.setProjectByKey(_issue.getProjectObject().getKey());
            // Default type depends on both the logged-in user and the issue's project; when there
            // is none, the type is left unset.
            WorklogType defaultWorklogType = this.worklogTypeManager
                                                    .getDefaultWorklogType(UserCompatibilityHelper.getLoggedInApplicationUser(), _issue.getProjectObject());
            if (defaultWorklogType != null) {
                worklogAttributes.setWorklogType(defaultWorklogType.getId());
            }
        }
        return worklogAttributes ;
    }

    /**
     * @return the current date formatted for the date time picker
     */
    public String getNow() {
        // Formats the current time with the picker converter, giving the form's default start
        // date.
        return dateConverter.getString(new Date()) ;
    }



    /**
     * Empty when no user is logged in or group visibility is off; otherwise returns a sorted copy,
     * so sorting leaves the group manager's collection untouched.
     */
    private Collection getGroupLevels() {
        if ((authenticationContext.getUser() != null) && (this.commentService.isGroupVisibilityEnabled())) {
            List userGroups = new ArrayList(this.groupManager.getGroupsForUser(authenticationContext.getLoggedInUser()));
            Collections.sort(userGroups);
            return userGroups;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Takes a project GenericValue, throws NullPointerException on null, and returns the user's
     * roles in that project only when role visibility is enabled.
     */
    private Collection getRoleLevels(GenericValue project) {
        if (project == null) {
            throw new NullPointerException("project GenericValue was null");
        }
        if (this.commentService.isProjectRoleVisibilityEnabled()) {
			final ApplicationUser user = authenticationContext.getUser();
			return (Collection) projectRoleManager.getProjectRoles(user, projectFactory.getProject(project));
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Null-tolerant: a null issue or disabled role visibility gives an empty list rather than an
     * exception.
     */
    private Collection getRoleLevels(Issue _issue) {
        if ((_issue != null) && (this.commentService.isProjectRoleVisibilityEnabled())) {
			final ApplicationUser user = authenticationContext.getUser();
            return projectRoleManager.getProjectRoles(user, _issue.getProjectObject());
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public Object getValueFromIssue(CustomField field, Issue issue) {
        // Always null, so the issue view shows no stored value for this field.
        return null ;
    }


    /**
     * NOT USED
     */
    @Override
    public Object getDefaultValue(FieldConfig fieldConfig) {
        return null ;
    }


    /**
     * Ignores the given default; getDefaultValue returns null regardless.
     */
    @Override
    public void setDefaultValue(FieldConfig fieldConfig, Object value) {
    }

    /**
     * NOT USED
     */
    @Override
    public String getChangelogValue(CustomField field, Object value) {
        // No changelog text is produced, so saving through this field records no history entry for
        // it.
        return null ;
    }
    protected void populateCalendarParams(Map<String, Object> velocityParams) {
        // Calendar helper is fetched from the component accessor on each call; only the language
        // part of the user's locale is checked.
        CalendarLanguageUtil calLangUtil =  ComponentAccessor.getComponentOfType(CalendarLanguageUtil.class);
        String language = authenticationContext.getI18nHelper().getLocale().getLanguage();
        velocityParams.put("hasCalendarTranslation", calLangUtil.hasTranslationForLanguage(language));
    }
}
