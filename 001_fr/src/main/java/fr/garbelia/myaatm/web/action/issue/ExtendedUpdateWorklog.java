/*
 * Edits an existing worklog on an issue, adding a worklog type, an author and extra worklog fields
 * to the parent update-worklog action. On GET, doDefault checks that the issue can be worked and
 * the worklog updated, then preloads the type, the author and the field map, where stored values
 * overlay fresh field instances. On submit, doValidation rebuilds the field map from request
 * parameters and validates it, and doExecute saves the type and fields before the parent update
 * runs, then refreshes worked-issue records. The loaded worklog is cached by getIssueWorklog, and
 * getJiraServiceContext chooses the acting user from the author name or the worklog's author.
 */
package fr.garbelia.myaatm.web.action.issue;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.annotations.security.LicensedOnly;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.action.util.CalendarResourceIncluder;
import com.opensymphony.util.TextUtils;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedJiraServiceContextImpl;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklog.fields.WorklogField;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@LicensedOnly
public class ExtendedUpdateWorklog extends AbstractUpdateWorklog
{
	private static final long serialVersionUID = 1L;

	protected final WorklogHelper worklogHelper;
	protected final WorkerManager workerManager;
	protected final UserManager userManager;
	protected final ExtendedWorklogService extendedWorklogService;
	private final WorklogTypeAccessor worklogTypeAccessor;
	private WorkflowController workflowController;
	
	private final WorklogTypeManager worklogTypeManager;
	private final WorklogFieldManager worklogFieldManager;

	/**
	 * Set from the request on submit, or from the loaded worklog's author in doDefault;
	 * getJiraServiceContext uses it to pick the acting author.
	 */
	private String authorName;
	private Integer worklogTypeId;
	/**
	 * Cached by getWorklogTypeObject, but only once it resolves to a non-null type.
	 */
	private WorklogType worklogTypeObject;
	
	/**
	 * Filled lazily by getIssueWorklog; other methods read the field directly and rely on an
	 * earlier getter call having loaded it.
	 */
	protected IssueWorklog issueWorklog;
	
	/**
	 * Keyed by each field's complete key; rebuilt in doDefault and doValidation, and left null
	 * when the project does not show worklog fields.
	 */
	private Map<String, WorklogField> worklogFields;

	public ExtendedUpdateWorklog(ExtendedWorklogService _extendedWorklogService,
	    CommentService commentService, ProjectRoleManager projectRoleManager,
	    WorklogHelper worklogHelper, UserManager userManager,
	    WorkerManager workerManager, WorkflowController _workflowController,
	    FieldVisibilityManager _fieldVisibilityManager,
	    FieldLayoutManager _fieldLayoutManager,
	    RendererManager _rendererManager,
	    UserUtil userUtil,
	    FeatureManager featureManager,
      WorklogTypeAccessor _worklogTypeAccessor,
      WorklogTypeManager _worklogTypeManager,
      WorklogFieldManager _worklogFieldManager)
	{
		// A static helper supplies the duration utils because instance methods cannot be called
		// before the super constructor runs.
		super(_extendedWorklogService, commentService, projectRoleManager, getJiraDurationUtils(), _fieldVisibilityManager,
		    _fieldLayoutManager, _rendererManager, userUtil);
		this.worklogHelper = worklogHelper;
		this.extendedWorklogService = _extendedWorklogService;
		this.worklogTypeAccessor = _worklogTypeAccessor;
		this.workflowController = _workflowController;
		this.workerManager = workerManager;
		this.worklogTypeManager = _worklogTypeManager;
		this.worklogFieldManager = _worklogFieldManager;
		this.userManager = userManager;
	}

	private static JiraDurationUtils getJiraDurationUtils()
	{
		return ComponentAccessor.getComponent(JiraDurationUtils.class);
	}

	public IssueWorklog getIssueWorklog()
	{
		// If loading throws, the error is logged and the field stays null, so the next call tries
		// again.
		if (issueWorklog == null)
		{
			try
			{
				issueWorklog = worklogHelper.getWorklog(getKey(), getWorklogId(), UserCompatibilityHelper.getLoggedInApplicationUser());
			}
			catch (Exception e)
			{
				log.error("worklogHelper.getWorklog fails to retrieve Issue Worklog", e);
			}
		}
		return issueWorklog;
	}

	@Override
	@SupportedMethods({RequestMethod.GET})
	public String doDefault() throws Exception
	{
		JiraServiceContext jiraServiceContext = getJiraServiceContext();

		if (!isWorkable())
		{
			addErrorMessage(getText("logwork.issue.not.workable"));
			// Either failed check stops rendering and returns the "securitybreach" result instead
			// of the edit form.
			return "securitybreach";
		}
		if (!extendedWorklogService.isWorklogUpdatable(jiraServiceContext, getIssueWorklog()))
		{
			addErrorMessage(getText("portlet.fastworklog.non.updatable"));
			return "securitybreach";
		}
		if (getIssueWorklog() != null)
		{
			this.setWorklogTypeId(getIssueWorklog().getWorklogTypeId());
			this.setAuthorName(getIssueWorklog().getAuthorObject().getUsername());
			
			// Every known field gets a fresh instance first, then the stored values replace
			// entries with the same key: if fields A and B exist and only A is stored, the map
			// ends with stored A and fresh B.
			if(worklogFieldManager.showWorklogFields(this.getProjectObject())){
				worklogFields = new HashMap<String, WorklogField>();
				for (WorklogField iWorklogField : worklogFieldManager.getAllWorklogFields().values())
					{
						WorklogField worklogField = iWorklogField.newWorklogField();
						worklogFields.put(worklogField.getCompleteKey(), worklogField);
					}
				// Load Worklog fields (in DB) : overload CustomFields's values
				worklogFields.putAll( extendedWorklogService.getWorklogFields(getIssueWorklog().getId()) );
			}
		}

		// Loads the resources the user/group picker needs before the parent renders the form.
		worklogHelper.specifyAjaxUserGoupsPickerRequiredResources();
		return super.doDefault();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doValidation()
	{
    // Building the context calls getIssueWorklog, which loads issueWorklog before the next check
    // reads the field directly.
    JiraServiceContext jiraServiceContext = getJiraServiceContext();
    
		if (!isWorkable())
		{
			addErrorMessage(getText("logwork.issue.not.workable"));
		}
		
		if (!extendedWorklogService.isWorklogUpdatable(jiraServiceContext, issueWorklog))
		{
			addErrorMessage(getText("portlet.fastworklog.non.updatable"));
		}
		super.doValidation();

		// Any exception from the delay check is reported as the same missing-permission error as a
		// negative answer.
		try
		{
			if (!extendedWorklogService.isWorkableAfterDelay(jiraServiceContext, this.getWorklog().getStartDate(), this.getProjectObject()))
			{
				addErrorMessage(getText("admin.errors.issues.no.permission.to.log"));
			}
		}
		catch (Exception e)
		{
			addErrorMessage(getText("admin.errors.issues.no.permission.to.log"));
		}

		// The workflow decides whether a type is mandatory; the submitted id must resolve to an
		// existing type.
		if (isWorklogTypeRequired(getIssueObject()))
		{
			if (this.getWorklogTypeObject() == null)
				this.addErrorMessage(getText("WorklogType.required"));
		}

		if (!isWorkable())
		{
			this.addErrorMessage(getText("logwork.issue.not.workable"));
		}

		if(worklogFieldManager.showWorklogFields(this.getProjectObject())){
			worklogFields = new HashMap<String, WorklogField>();
			Map params = getParameterMap();
			for (WorklogField iWorklogField : worklogFieldManager.getAllWorklogFields().values())
				{
					// Request parameters are looked up by field id, and only the first value of
					// each is used; a field with no parameter gets its default value.
					String[] param = (String[]) params.get(iWorklogField.getId());
					WorklogField worklogField = iWorklogField.newWorklogField();
					if (worklogField != null)
					{
						if (param != null)
						{
							worklogField.setWorklog(getWorklog());
							worklogField.setValue(param[0]);
							log.debug("CUSTFIELDS: Param " + worklogField.getId() +" = "+ param[0]);
						}
						else
						{
							worklogField.setValue(worklogField.getDefaultValue());
						}
						worklogFields.put(worklogField.getCompleteKey(), worklogField);
					}
					else
					{
						this.addError(iWorklogField.getId(), " failed on newWorklogField().");
					}
				}
			
				// Validation runs only after the whole map is built, because each field validates
				// against all the others and can apply cross-field rules.
				for (WorklogField worklogField : worklogFields.values())
				{
					if (!worklogField.validate(worklogFields))
					{
						this.addError(worklogField.getId(), worklogField.getValidationError());
					}
				}
		}
		
	}

	public Project getProjectObject()
	{
		if (this.getIssueObject() == null)
			return null;
		return this.getIssueObject().getProjectObject();
	}

	public WorklogType getWorklogTypeObject()
	{
		// A null id returns null without caching, and once a type is cached, later changes to
		// worklogTypeId are not reflected.
		if (worklogTypeObject == null)
		{
			if (worklogTypeId != null)
				worklogTypeObject = worklogTypeManager.getWorklogType(worklogTypeId);
		}
		return worklogTypeObject;
	}
	
  public Map<String, WorklogField> getWorklogFields() {
  	return worklogFields;
  }

	protected boolean isWorklogTypeRequired(Issue _issue)
	{
		boolean isWorklogTypeRequired = false;
		isWorklogTypeRequired = workflowController.isWorklogTypeRequired(_issue);

		return isWorklogTypeRequired;
	}

	@Override
	@RequiresXsrfCheck
	@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
	public String doExecute() throws Exception
	{
		// The type and fields are written before the parent update; worklogFields comes from
		// doValidation, which must have run first.
		extendedWorklogService.updateWorklogType(getWorklogId(), this.getWorklogTypeId());
		extendedWorklogService.updateWorklogFields(getWorklogId(),worklogFields);

		super.doExecute();
		this.updateWorkedIssue();

		return getRedirect();
	}

	protected void updateWorkedIssue()
	{
		// Checks both the author of the parent's worklog and the author of the worklog as first
		// loaded, so both users are refreshed when the author changes.
		workerManager.checkWorkedIssue(getWorklog().getAuthorObject(), getIssueObject());
		workerManager.checkWorkedIssue(issueWorklog.getAuthorObject(), getIssueObject());
	}

	protected String getRedirect()
	{
		// Returns the "none" result; subclasses can override this to redirect elsewhere.
		return "none";
	}

	public JiraServiceContext getJiraServiceContext()
	{
		// Four cases: a known author name gives an extended context acting for that author; a
		// blank name uses the worklog's own author; an unknown author falls back to the logged-in
		// user; no worklog gives a plain context.
		JiraServiceContext jiraServiceContext = null;
		ApplicationUser loggedInApplicationUser = UserCompatibilityHelper.getLoggedInApplicationUser();
		String authorName = null;
		ApplicationUser author = null;
		if (getIssueWorklog() != null)
		{
			if (getAuthorName() != null && !"".equals(getAuthorName()))
			{
				authorName = getAuthorName();
				author = userManager.getUserByName(authorName);
				if (author != null)
				{
					jiraServiceContext = new ExtendedJiraServiceContextImpl(loggedInApplicationUser, this, author);
				}
			}
			else
			{
				author = getIssueWorklog().getAuthorObject();
				if (author != null)
				{
					jiraServiceContext = new ExtendedJiraServiceContextImpl(author, this);
				}
			}
			if (author == null)
			{
				jiraServiceContext = new ExtendedJiraServiceContextImpl(loggedInApplicationUser, this, loggedInApplicationUser);
				// The error records the unresolved name, for example "The Author x is unknown
				// ..."; in the blank-name branch authorName stays null, so it appears as null.
				jiraServiceContext.getErrorCollection().addError("authorName", " The Author " + authorName + " is unknown ...");
			}
		}
		else
		{
			jiraServiceContext = new JiraServiceContextImpl(getLoggedInUser(), this);
		}
		return jiraServiceContext;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}

	public Integer getWorklogTypeId()
	{
		return worklogTypeId;
	}

	public void setWorklogTypeId(Integer _worklogTypeId)
	{
		this.worklogTypeId = _worklogTypeId;
	}

	public List<WorklogType> getWorklogTypeObjects()
	{
		return worklogTypeAccessor.toWorklogTypes(worklogTypeAccessor.getWorklogTypesFor(getIssueObject()));
	}

	public TextUtils getTextUtils()
	{
		return new TextUtils();
	}

	public boolean isHasPermissionToCreateForTeam() throws Exception
	{

		// Checks the team-creation permission against the issue's project for the logged-in user.
		return worklogHelper.isHasPermissionToCreateForTeam(getIssueObject().getProjectObject(),
				UserCompatibilityHelper.toApplicationUser(getLoggedInUser()));
	}

	public String getSuperActionName()
	{
		// Uses the grandparent class and strips the package: "a.b.C" has its last dot at index 3,
		// giving "C"; a name with no dot gives -1 + 1 = 0, keeping the whole name.
		String classname = getClass().getSuperclass().getSuperclass().getName();
		return classname.substring(classname.lastIndexOf('.') + 1);
	}

	public WorklogType getWorklogTypeSelected()
	{
		// Falls back to the default type for the logged-in user and project when the id is null or
		// unknown.
		WorklogType selectedWorklogType = null;
		if (worklogTypeId != null)
		{
			selectedWorklogType = worklogTypeManager.getWorklogType(worklogTypeId);
		}
		if (selectedWorklogType == null)
		{
			selectedWorklogType = worklogTypeManager.getDefaultWorklogType(getLoggedInApplicationUser(), getProjectObject());
		}
		return selectedWorklogType;
	}

	public int getWorklogTypeSelectedId()
	{
		// Unlike getWorklogTypeSelected, a null id returns -1 with no default lookup; the default
		// is used only when an id is set but unknown.
		int selectedWorklogTypeId = -1;
		if (worklogTypeId != null)
		{
			WorklogType selectedWorklogType = worklogTypeManager.getWorklogType(worklogTypeId);
			if (selectedWorklogType == null)
			{
				selectedWorklogType = worklogTypeManager.getDefaultWorklogType(getLoggedInApplicationUser(), getProjectObject());
			}
			if (selectedWorklogType != null)
			{
				selectedWorklogTypeId = selectedWorklogType.getId();
			}
		}
		return selectedWorklogTypeId;
	}

	public String getAjaxLimit()
	{
		// This and the next two getters expose helper settings and calendar resources to the view.
		return worklogHelper.getAjaxLimit();
	}

	public Boolean isHasCalendarTranslation()
	{
		return worklogHelper.isHasCalendarTranslation();
	}

	public CalendarResourceIncluder getCalendarIncluder()
	{
		return worklogHelper.getCalendarIncluder();
	}

	public boolean isWorkable()
	{
		return workflowController.isWorkable(getIssueObject());
	}
	
	public Boolean showWorklogFields() {
		// The same test that decides whether doDefault and doValidation build the field map, so
		// the view shows the fields exactly when the map exists.
		return worklogFieldManager.showWorklogFields(this.getProjectObject());
	}
	
}
