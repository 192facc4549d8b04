package fr.garbelia.myaatm.workflow.validator;

import com.garbelia.jira.workflow.function.ATransitionValidator;
import com.garbelia.jira.workflow.function.ITransitionValidator;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedJiraServiceContextImpl;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.issue.customfields.ValidableWorklogCFType;
import fr.garbelia.myaatm.issue.worklog.WorklogAttributes;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Iterator;
import java.util.Map;

/**
 * This transition validator checks the worklog entered through a worklog custom field during a transition:
 * mandatory time logged, mandatory comment and the worklog validation of the custom field type.
 * 
 */
@SuppressWarnings("deprecation")
public class WorkableIssueValidator extends ATransitionValidator implements Validator,ITransitionValidator {


	public static final String WORKLOG_MANDATORY_KEY="worklogMandatory";
	public static final String WORKLOGCOMMENT_MANDATORY_KEY="worklogCommentMandatory";	

	/** Management services */
	protected final MinyaaWorklogService minyaaWorklogService;
	protected final ExtendedWorklogService worklogService;
	protected final PermissionManager permissionManager;
	protected final CustomFieldManager customFieldManager;
	protected final UserManager userManager;
	/** Inner member */
	protected ValidableWorklogCFType validableWorklogCFT;

	/**
	 * Constructor
	 * @param _minyaaWorklogService The minyaaWorklogService  (Spring dependency injection for JIRA)
	 * @param _worklogService The worklogService  (Spring dependency injection for JIRA)
	 * @param _permissionManager The permissionManager  (Spring dependency injection for JIRA)
	 * @param _customFieldManager The customFieldManager  (Spring dependency injection for JIRA)
	 * @param _userManager The userManager  (Spring dependency injection for JIRA)
	 */
	public WorkableIssueValidator( MinyaaWorklogService _minyaaWorklogService,
			ExtendedWorklogService _worklogService,
			PermissionManager _permissionManager,
			CustomFieldManager _customFieldManager,
			UserManager _userManager) {

		this.minyaaWorklogService = _minyaaWorklogService;
		this.worklogService = _worklogService;
		this.permissionManager = _permissionManager;
		this.customFieldManager = _customFieldManager;
		this.userManager = _userManager;
	}

	/**
	 * This method prepares a service context. The goal of this context is to provide a mechanism to encapsulate and return informations about 
	 * an operation. It contains an error collection, the logged in user and, when an author name is given in the worklog attributes,
	 * the author of the worklog.
	 * 
	 * @param _errorCollection The error collector instance
	 * @param _wA The worklog attributes
	 * 
	 * @return The prepared service context
	 */
	public JiraServiceContext getJiraServiceContext(ErrorCollection _errorCollection, WorklogAttributes _wA) {

		JiraServiceContext jiraServiceContext = null;
		ApplicationUser loggedInApplicationUser = UserCompatibilityHelper.getLoggedInApplicationUser();
		// A named author switches to the extended context carrying that author; an unknown author
		// falls back to the logged-in user and records an error.
		if (_wA.getAuthorName() != null && !"".equals(_wA.getAuthorName())) {
			ApplicationUser author = this.userManager.getUserByName(_wA.getAuthorName());
			if (author != null) {
				jiraServiceContext = new ExtendedJiraServiceContextImpl(loggedInApplicationUser, _errorCollection, author);
			} else {
				jiraServiceContext = new ExtendedJiraServiceContextImpl(loggedInApplicationUser, _errorCollection, loggedInApplicationUser);
				jiraServiceContext.getErrorCollection().addError("authorName", "Author "+_wA.getAuthorName()+" is unknonwn ...");
			}
		} else {
			// With no author name, the plain context uses the remote user instead of the logged-in
			// user.
			jiraServiceContext = new JiraServiceContextImpl(getRemoteApplicationUser(), _errorCollection);
		}
		return jiraServiceContext;
	}

	@Override
	public void doValidate(Map transientVars, Map args, PropertySet ps)
			throws InvalidInputException, WorkflowException {

		// Created before the license check but only filled by the service context built per
		// worklog field below.
		SimpleErrorCollection errorCollection = new SimpleErrorCollection();
		// Without a valid license no check is made and the transition is allowed.
		if (!ProductImpl.getInstance().isLicenseValid()) {
			return;
		}

		setIssue(getIssue(transientVars));
		Map modifiedFields = getIssue().getModifiedFields();
		for (Iterator iterator = modifiedFields.keySet().iterator();iterator.hasNext();) {

			String fieldKey = (String) iterator.next();
			ModifiedValue mv = (ModifiedValue)modifiedFields.get(fieldKey);
			Object newValue = mv.getNewValue();

			// Only modified fields whose new value is a worklog attribute set are checked; other
			// field changes are ignored.
			if (newValue instanceof WorklogAttributes) {
				WorklogAttributes wA = (WorklogAttributes) newValue;

				JiraServiceContext jiraServiceContext = getJiraServiceContext(errorCollection,wA);
				if (isIssueWorkable(jiraServiceContext)) {
					
					/** If no time logged */
					if (wA.getTimeLogged() == null || "".equals(wA.getTimeLogged()) || "0".equals(wA.getTimeLogged()) || "0m".equals(wA.getTimeLogged())) {
						/** and worklog is mandatory */
						if (isWorklogMandatory(args)) {
							setError(fieldKey, "myaatm.validator.message.worklog.error");
							// Each missing item sets one error on the worklog field and one
							// general message not tied to a field.
							setError( (Field) null, "myaatm.validator.message.worklog.required");
						}
					}

					/** If no comment */
					if (wA.getComment() == null || "".equals(wA.getComment())) {
						/** and comment is mandatory */
						if (isCommentMandatory(args)) {
							setError(fieldKey, "myaatm.validator.message.worklog.error");
							setError( (Field) null, "myaatm.validator.message.comment.required");
						}
					}
					
					// The custom field type validation runs only when no earlier error was set and
					// time was actually logged, so an empty worklog is never passed to it.
					if (!hasError() && wA.getTimeLogged() != null && !"".equals(wA.getTimeLogged()) && !"0".equals(wA.getTimeLogged()) && !"0m".equals(wA.getTimeLogged())) {
						/** Call methods from custom field */
						this.getValidableWorklogCFType().validateWorklog(jiraServiceContext, wA, getIssue());
						if (jiraServiceContext.getErrorCollection().hasAnyErrors()) {

							Map errors = jiraServiceContext.getErrorCollection().getErrors();
							// Field errors come first as "fieldId : message" lines, then general
							// messages, each ending with a newline, all joined into one error on
							// the worklog field.
							StringBuffer fieldErrorMsg = new StringBuffer();

							for (Iterator it = errors.keySet().iterator();it.hasNext();) {
								String fieldId = (String) it.next();
								fieldErrorMsg.append(fieldId).append(" : ").append((String)errors.get(fieldId)).append("\n");
							}
							for (String errorMessage : jiraServiceContext.getErrorCollection().getErrorMessages()) {
								fieldErrorMsg.append(errorMessage).append("\n");
							}
							setError(fieldKey, fieldErrorMsg.toString());
						}
					}
				} else if (!hasWorkPermission()) {
					setError((Field)null, "myaatm.validator.message.unworkable.issue");
				} else {
					log.warn("The issue "+getIssue().getKey()+" is not workable, but current user has permission to log work in the project. WorkableIssueValidator does not apply any validation control. The transition is validated. Change have to be done in your configuration.");
				}
			}
		}
	}
	  
	  private boolean hasWorkPermission()
	  {
	        boolean hasWorkPermission = false;
	        hasWorkPermission = this.permissionManager.hasPermission(ProjectPermissions.WORK_ON_ISSUES,
	        		this.getIssue(),
	        		UserCompatibilityHelper.getLoggedInApplicationUser());
	        return hasWorkPermission;
	  }

	/**
	 * This method checks, through the worklog service, if the logged in user of the context may work on the issue.
	 * 
	 * @param _jiraServiceContext The service context to use
	 * 
	 * @return True if the issue is workable
	 */
	protected boolean isIssueWorkable(JiraServiceContext _jiraServiceContext) {

		boolean isIssueWorkable = false;
		try {
			// Any failure of the permission check is logged and treated as not workable, so the
			// worklog checks are then skipped.
			isIssueWorkable = this.minyaaWorklogService.isHasWorkPermission(
					this.getIssue(), 
					_jiraServiceContext.getLoggedInApplicationUser());
		} catch(Exception e) {
			log.error(e.getLocalizedMessage());
		}
		return isIssueWorkable;
	}

	/**
	 * This method checks if the worklog is mandatory.
	 * 
	 * @param _args The transition map
	 * 
	 * @return True if the worklog is mandatory
	 */
	protected boolean isWorklogMandatory(Map _args) {

		boolean isWorklogMandatory = false;
		try {
			// A missing argument gives Boolean.valueOf(null), which is false; only the text
			// "true", in any case, makes the worklog mandatory.
			isWorklogMandatory  = Boolean.valueOf((String)_args.get(WORKLOG_MANDATORY_KEY)).booleanValue();
		} catch(Exception e) {
			isWorklogMandatory = false;
			log.error("Argument misformed. Assuming Worklog as optional ...");
		}
		return isWorklogMandatory;
	}
	
	/**
	 * This method checks if the comment is mandatory.
	 * 
	 * @param _args The transition map
	 * 
	 * @return True if the comment is mandatory
	 */
	protected boolean isCommentMandatory(Map _args) {

		boolean isCommentMandatory = false;
		try {
			// Same parsing as the worklog flag: only "true", in any case, makes the comment
			// mandatory.
			isCommentMandatory  = Boolean.valueOf((String)_args.get(WORKLOGCOMMENT_MANDATORY_KEY)).booleanValue();
		} catch(Exception e) {
			isCommentMandatory = false;
			log.error("Argument misformed. Assuming Comment as optional ...");
		}
		return isCommentMandatory;
	}

	/**
	 * This method returns the custom field type object to be used. It is an inner object cache for perfomance improvment.
	 * 
	 * @return The customfield type to be used
	 */
	public ValidableWorklogCFType getValidableWorklogCFType() {
		// Looked up once per validator instance and reused; a null result is not cached, so the
		// lookup is retried next time.
		if (this.validableWorklogCFT == null) {
			this.validableWorklogCFT = (ValidableWorklogCFType) this.customFieldManager.getCustomFieldType("fr.garbelia.minyaa.jira-plugin-minyaa-time:worklogger");
		}
		return this.validableWorklogCFT;
	}

	/**
	 * Create the validator descriptor to be associated to the transition
	 * 
	 * @param permission The permission
	 * 
	 * @return The validator descriptor
	 */
	public static ValidatorDescriptor makeDescriptor(String permission) {

		// Delegates to the parent class helper with this class name as the validator to
		// instantiate.
		return makeDescriptor(permission,WorkableIssueValidator.class.getName());
	}

}
