/*
 * Web action for logging work on an issue that adds worklog types, extra worklog fields and
 * logging on behalf of another author to the base create-worklog action. doDefault refuses the
 * form when the issue is not workable. doValidation runs the base checks, then a chain of checks
 * that each run only while no error has been recorded, and finally rebuilds worklogFields from the
 * request parameters. doExecute marks the author as working, lets the base action create the
 * worklog, then stores the type id and field values through extendedWorklogService. The bound
 * authorName and worklogTypeId, the cached type object and the field map are state that these
 * steps share.
 */
package fr.garbelia.myaatm.web.action.issue;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.action.util.CalendarResourceIncluder;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.util.TextUtils;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.ExtendedJiraServiceContext;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedJiraServiceContextImpl;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklog.fields.WorklogField;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@AnonymousSiteAccess
public class ExtendedCreateWorklog extends AbstractCreateWorklog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used only to trace, at debug level, the request values given to worklog fields.
	 */
	private static Logger log = Logger.getLogger (ExtendedCreateWorklog.class);
  protected final WorkerManager workerManager;
  protected final WorklogHelper worklogHelper;
  protected final ExtendedWorklogService extendedWorklogService;
  protected final ApplicationProperties applicationProperties;
  protected WorkflowManager workflowManager;
  protected UserManager userManager;
  private final JiraAuthenticationContext authenticationContext;
  protected WorkflowController workflowController;
  private final WorklogTypeAccessor worklogTypeAccessor;
  private final WorklogTypeManager worklogTypeManager;
	private final WorklogFieldManager worklogFieldManager;
  /**
   * Bound from the request; null means no type was submitted, and -1 is treated by doValidation as
   * no selection.
   */
  private Integer worklogTypeId;
  /**
   * Cache for the type looked up from worklogTypeId, filled on the first call to getWorklogType.
   */
  private WorklogType worklogTypeObject;
  /**
   * Keyed by each field's complete key; the LinkedHashMap keeps the order of getAllWorklogFields.
   * doValidation rebuilds it and doExecute passes it on unchanged.
   */
  private Map<String, WorklogField> worklogFields = new LinkedHashMap<String, WorklogField>();

  public ExtendedCreateWorklog(final ExtendedWorklogService _extendedWorklogService, final CommentService commentService,
                               final ProjectRoleManager projectRoleManager, final WorkerManager workerManager, final WorklogHelper worklogHelper,
                               final ApplicationProperties applicationProperties,
                               final WorkflowManager workflowManager,
                               final FieldVisibilityManager _fieldVisibilityManager,
                               final FieldLayoutManager _fieldLayoutManager,
                               final RendererManager _rendererManager,
                               final UserManager userManager,
                               final JiraAuthenticationContext authenticationContext,
                               final UserUtil userUtil,
                               final FeatureManager featureManager,
                               final WorklogTypeAccessor _worklogTypeAccessor,
                               final WorkflowController _workflowController,
                               final WorklogTypeManager _worklogTypeManager,
                               final WorklogFieldManager _worklogFieldManager) {
    // The duration utilities come from a static helper because an instance method cannot be called
    // in the arguments of super().
    super(_extendedWorklogService, commentService, projectRoleManager, getJiraDurationUtils(),
          _fieldVisibilityManager, _fieldLayoutManager, _rendererManager, userUtil);
    this.userManager = userManager;
    this.workerManager = workerManager;
    this.worklogHelper = worklogHelper;
    this.extendedWorklogService = _extendedWorklogService;
    this.workflowManager = workflowManager;
    this.applicationProperties = applicationProperties;
    this.worklogTypeAccessor = _worklogTypeAccessor;
    this.workflowController = _workflowController;
    this.worklogTypeManager = _worklogTypeManager;
		this.worklogFieldManager = _worklogFieldManager;
    this.authenticationContext = authenticationContext;
  }
  
  private static JiraDurationUtils getJiraDurationUtils() {
    return ComponentAccessor.getComponent(JiraDurationUtils.class);
  }

  @Override
	@RequiresXsrfCheck
	@SupportedMethods({ RequestMethod.GET, RequestMethod.POST })
	protected String doExecute() throws Exception {
		// The author is marked as working on the issue before the base action creates the worklog.
		startWorking();
		super.doExecute();
		// Runs after super.doExecute so getWorklog() refers to the worklog just created; the type
		// id may be null when no type is required.
		extendedWorklogService.createExtendedWorklog (getWorklog(), getWorklogTypeId(), worklogFields);
		// NONE ends the request without a result view; subclasses can override getRedirect to
		// change this.
		return getRedirect();
	}

  @Override
  @SupportedMethods({ RequestMethod.GET })
  public String doDefault() throws Exception {
    // Same workable check that doValidation repeats on submit, so a non-workable issue never shows
    // the form.
    if (!isWorkable()) {
      addErrorMessage (getText ("myaatm.logwork.issue.not.workable"));
      return ERROR;
    }
    // Web resources for the user/group picker must be requested before the form renders.
    worklogHelper.specifyAjaxUserGoupsPickerRequiredResources();
    return super.doDefault();
  }

  /**
   * The action itself collects errors, so the checks below also see errors recorded by
   * super.doValidation.
   */
  private ErrorCollection getErrorCollection() {
    return this;
  }

  @Override
  public void doValidation() {
    super.doValidation();

    JiraServiceContext jiraServiceContext = getJiraServiceContext();

    // Every later check is guarded by hasAnyErrors, so only the first failure is reported and
    // getWorklog() is known to be non-null once this check passes.
    if (!getErrorCollection().hasAnyErrors() && null == getWorklog()) {
      addErrorMessage(getText("myaatm.worklog.service.error.worklog.null"));
    }

    if (!getErrorCollection().hasAnyErrors() && !isWorkable()){
      addErrorMessage(getText("myaatm.logwork.issue.not.workable"));
    }

    // Delegated mode is used only when an author name was given and it equals the worklog's
    // author. For example, when the logged-in user logs time for "bob", authorName is "bob", the
    // worklog author is "bob", and the context is switched.
    if (!getErrorCollection().hasAnyErrors()
            && jiraServiceContext instanceof ExtendedJiraServiceContext
            && null != authorName
            && !"".equals(authorName)
                    && authorName.equals(getWorklog().getAuthor())) {
    	ExtendedJiraServiceContext myaatmJiraServiceContext =
    	(ExtendedJiraServiceContext) jiraServiceContext;
    	myaatmJiraServiceContext.swithToDelegated();
    }

 	if (!getErrorCollection().hasAnyErrors()) {
      try {
        // Asks whether work may still be logged on the worklog's start date for this project; an
        // exception gives the same refusal message as a false answer.
        if(!extendedWorklogService.isWorkableAfterDelay(jiraServiceContext, getWorklog().getStartDate(), getIssueObject().getProjectObject())){
        	addErrorMessage(getText("admin.errors.issues.no.permission.to.log"));
        }
      } catch (Exception e) {
        addErrorMessage(getText("admin.errors.issues.no.permission.to.log"));
      }
    }
    if (!getErrorCollection().hasAnyErrors()) {
      // With a required type, a missing id gives the "missing" message and an id that resolves to
      // no type gives the "invalid" message.
      if (isWorklogTypeRequired(getIssueObject())) {
        if (worklogTypeId != null){
          if (null == getWorklogType()) {
            addErrorMessage(getText("myaatm.worklogType.invalid", worklogTypeId));
          }
        } else {
          addErrorMessage(getText("myaatm.worklogType.missing"));
        }
      }
      if (isWorklogTypeRequired(getIssueObject())
              && (null == getWorklogType() || getWorklogTypeId() == -1)) {
        addErrorMessage(getText("myaatm.worklogType.required"));
      }
    }
    
		// Field collection is outside the guarded block and runs even when earlier checks failed.
		Map params = getParameterMap();
		if (params != null && worklogFieldManager.showWorklogFields(getProjectObject())) {
			// A fresh map on each validation keeps values from an earlier submission out of this
			// one.
			worklogFields = new LinkedHashMap<String, WorklogField>();
			for (Iterator<WorklogField> i = worklogFieldManager.getAllWorklogFields().values().iterator(); i.hasNext();) {
				WorklogField iWorklogField = i.next();
				// The request parameter is named after the field id; only its first value is used.
				String[] param = (String[]) params.get(iWorklogField.getId());
				// Values are set on the object returned by newWorklogField, not on the definition
				// being iterated.
				WorklogField worklogField = iWorklogField.newWorklogField();
				if (worklogField != null) {
					if (param != null) {
						worklogField.setWorklog(this.getWorklog());
						worklogField.setValue(param[0]);
						log.debug("CUSTFIELDS: Param " + worklogField.getId() + " = " + param[0]);
					} else {
						// Without a parameter the field keeps its default value and is not
						// attached to the worklog.
						worklogField.setValue(worklogField.getDefaultValue());
					}
					worklogFields.put(worklogField.getCompleteKey(), worklogField);
				} else{
					// The error is keyed by the field id, as are the validation errors below.
					addError(iWorklogField.getId(), " failed on newWorklogField().");
				}

			}

			// Validation runs only after every field is collected, because validate receives the
			// whole map and may compare fields with one another.
			for (Iterator<WorklogField> iterator = worklogFields.values().iterator(); iterator.hasNext();) {
				WorklogField worklogField = iterator.next();
				if (!worklogField.validate (worklogFields)) {
					addError (worklogField.getId(), worklogField.getValidationError());
				}
			}

		}
	
	}
		
	/**
	 * Before any validation, for example when the form first renders, the map is empty and is
	 * replaced by all field definitions from the manager.
	 */
	public Map<String, WorklogField> getWorklogFields() {
		if (worklogFields == null || worklogFields.isEmpty()) {
			worklogFields = this.worklogFieldManager.getAllWorklogFields();
		}
		return worklogFields;
	}
	
	public Boolean showWorklogFields() {
		return worklogFieldManager.showWorklogFields(getProjectObject());
	}
	
  public boolean isWorkable() {
    return workflowController.isWorkable(getIssueObject());
  }

  protected boolean isWorklogTypeRequired(Issue _issue) {
    boolean isWorklogTypeRequired = false;
    isWorklogTypeRequired = workflowController.isWorklogTypeRequired(_issue);
    return isWorklogTypeRequired;
  }

  protected String getRedirect() {
    return NONE;
  }

  protected void startWorking() {
    // The worker is the worklog's author, who may differ from the logged-in user when logging on
    // someone's behalf.
    ApplicationUser author = getWorklog().getAuthorObject();
    workerManager.startWorking(author, getIssueObject());  
  }

  public WorklogType getWorklogType() {
    if ((null == worklogTypeObject) && (null != worklogTypeId))
      worklogTypeObject = worklogTypeManager.getWorklogType(worklogTypeId);
    return worklogTypeObject;
  }

  public Integer getWorklogTypeId() {
    return worklogTypeId;
  }

  public void setWorklogTypeId(Integer _worklogType) {
    worklogTypeId = _worklogType;
  }

  public List<WorklogType> getWorklogTypeObjects() {
    return worklogTypeAccessor.toWorklogTypes (
            worklogTypeAccessor.getWorklogTypesFor (getIssueObject()));
  }

  public TextUtils getTextUtils() {
    return new TextUtils();
  }

  /**
   * Check whether current user has permission to create a worklog
   * for another person.
   * 
   * @return True if current user has permission to create a worklog for another person.
   */
  public boolean isHasPermissionToCreateForTeam() throws Exception {
    // The logged-in user is converted to an ApplicationUser before the team permission check.
    return worklogHelper.isHasPermissionToCreateForTeam (getProjectObject(), UserCompatibilityHelper.toApplicationUser(getLoggedInUser()));
  }
  
  public Project getProjectObject() {
    return getIssueObject().getProjectObject();
  }
  
  public String getSuperActionName() {
    // Takes the simple name of the grandparent class: a name "a.b.Foo" gives "Foo", and a name
    // without a dot is returned whole because lastIndexOf gives -1.
    String classname = this.getClass().getSuperclass().getSuperclass().getName();
    return classname.substring(classname.lastIndexOf('.') + 1);
  }

  public JiraServiceContext getJiraServiceContext() {
    JiraServiceContext jiraServiceContext = null;
    // The logged-in user stays the acting user in every extended context; only the author changes.
    ApplicationUser loggedInApplicationUser = UserCompatibilityHelper.getLoggedInApplicationUser();
    if (null != getAuthorName()
            && !"".equals(getAuthorName())) {
      ApplicationUser author = userManager.getUserByName (getAuthorName());
      if (null != author) {
        jiraServiceContext = new ExtendedJiraServiceContextImpl(
                loggedInApplicationUser, this, author);
      } else {
        // An unknown author name falls back to the logged-in user as author, and the failure is
        // recorded under "authorName".
        jiraServiceContext = new ExtendedJiraServiceContextImpl(
                loggedInApplicationUser, this, loggedInApplicationUser);
        jiraServiceContext.getErrorCollection().addError(
                "authorName", "Author " + getAuthorName() + " is unknonwn ...");
      }
    } else {
      // A null or empty author name gives a plain context for the logged-in user, which
      // doValidation never switches to delegated mode.
      jiraServiceContext = new JiraServiceContextImpl(getLoggedInUser(), this);
    }

    return jiraServiceContext;
  }

  public String getAuthorName() {
    return authorName;
  }

  private String authorName;  
  
  public void setAuthorName(String authorName) {
    this.authorName = authorName;
  }
  
  public boolean isWorklogTypeSelected (String worklogType) {
    return (null != getWorklogType() && getWorklogType().equals(worklogType));
  }

  /**
   * With no submitted or resolvable type, the default type for the logged-in user and project is
   * offered.
   */
  public WorklogType getWorklogTypeSelected() {
    WorklogType selectedWorklogType = getWorklogType();
    if (selectedWorklogType == null) {
      selectedWorklogType = worklogTypeManager.getDefaultWorklogType(
              getLoggedInApplicationUser(), getProjectObject());
    }
    return selectedWorklogType;
  }

  /**
   * Returns -1 when neither a selected nor a default type exists, the same value doValidation
   * treats as no selection.
   */
  public int getWorklogTypeSelectedId() {
    int selectedWorklogTypeId = -1;
    WorklogType selectedWorklogType = getWorklogType();
    if (selectedWorklogType == null) {
      selectedWorklogType = worklogTypeManager.getDefaultWorklogType(getLoggedInApplicationUser(),
              getProjectObject());
    }
    if (selectedWorklogType != null) {
      selectedWorklogTypeId = selectedWorklogType.getId();
    }
    return selectedWorklogTypeId;
  }

  public String getAjaxLimit() {
  	return worklogHelper.getAjaxLimit();
  }
  
  public boolean isHasCalendarTranslation(){
  	return worklogHelper.isHasCalendarTranslation();
  }
  
  public CalendarResourceIncluder getCalendarIncluder(){
		return worklogHelper.getCalendarIncluder();
	}

  public long getCurrentTimeMillis(){
  	return System.currentTimeMillis();
  }

  public Calendar getCurrentCalendar(){
  	// Uses the logged-in user's locale, so week start and similar calendar rules follow that user.
  	return Calendar.getInstance(authenticationContext.getLocale());
  }
}
