/*
 * Builds the REST create, update and delete worklog actions from one set of collaborators supplied
 * once at construction. Each getter constructs a new action on every call, so callers share only
 * the injected services and never an action instance. The three actions take different subsets of
 * the stored services. Only the create action gets the application properties, the workflow
 * manager and the authentication context. Only the update and delete actions get the issue
 * manager. The date helper goes to the update action alone, and the worklog manager to the delete
 * action alone.
 */
package fr.garbelia.myaatm.rest.logwork.action.factory;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedCreateWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedDeleteWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedUpdateWorklogForREST;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

public class WorklogActionForRESTFactory
{
	private final ExtendedWorklogService		extendedWorklogService;
	private final CommentService				commentService;
	private final ProjectRoleManager			projectRoleManager;
	private final WorkerManager					workerManager;
	private final WorklogHelper					worklogHelper;
	private final ApplicationProperties			applicationProperties;
	private final WorkflowManager				workflowManager;
	private final FieldVisibilityManager		fieldVisibilityManager;
	private final FieldLayoutManager			fieldLayoutManager;
	private final RendererManager				rendererManager;
	private final UserManager					userManager;
	private final JiraAuthenticationContext		authenticationContext;
	private final UserUtil						userUtil;
	private final FeatureManager				featureManager;
	private final WorklogTypeAccessor			worklogTypeAccessor;
	private final WorkflowController			workflowController;
	private final WorklogTypeManager			worklogTypeManager;
	private final WorklogFieldManager			worklogFieldManager;

	/**
	 * Unlike the fields above these three are not final, but they are assigned only in the
	 * constructor; they feed only the update and delete builders.
	 */
	private WorklogManager						worklogManager;
	private IssueManager						issueManager;
	private DateUtilsHelper						dateUtilsHelper;

	/**
	 * Stores each collaborator as passed, with no checks, so a null argument is handed on
	 * unchanged to whichever action later receives it.
	 */
	public WorklogActionForRESTFactory(
	    ExtendedWorklogService					extendedWorklogsService,
		CommentService							commentService,
		ProjectRoleManager						projectRoleManager,
		WorkerManager							workerManager,
		WorklogHelper							worklogHelper,
		ApplicationProperties					applicationProperties,
		WorkflowManager							workflowManager,
		FieldVisibilityManager					_fieldVisibilityManager,
		FieldLayoutManager						_fieldLayoutManager,
		RendererManager							_rendererManager,
		UserManager								userManager,
		JiraAuthenticationContext				authenticationContext,
		UserUtil								userUtil,
		FeatureManager							featureManager,
		WorklogTypeAccessor						_worklogTypeAccessor,
		WorkflowController						_workflowController,
		WorklogTypeManager						_worklogTypeManager,
		WorklogManager							_worklogManager,
		IssueManager							_issueManager,
		DateUtilsHelper							_dateUtilsHelper,
		WorklogFieldManager						_worklogFieldManager)
	{
		extendedWorklogService					= extendedWorklogsService;
		this.commentService						=  commentService;
		this.projectRoleManager					= projectRoleManager;
		this.workerManager						= workerManager;
		this.worklogHelper						= worklogHelper;
		this.applicationProperties				= applicationProperties;
		this.workflowManager					= workflowManager;
		fieldVisibilityManager					= _fieldVisibilityManager;
		fieldLayoutManager						= _fieldLayoutManager;
		rendererManager							= _rendererManager;
		this.userManager						= userManager;
		this.authenticationContext				= authenticationContext;
		this.userUtil							= userUtil;
		this.featureManager						= featureManager;
		worklogTypeAccessor						= _worklogTypeAccessor;
		workflowController						= _workflowController;
		worklogTypeManager						= _worklogTypeManager;

		worklogManager							= _worklogManager;
		issueManager							= _issueManager;
		dateUtilsHelper							= _dateUtilsHelper;

		worklogFieldManager						= _worklogFieldManager;
	}

	/**
	 * The arguments are positional and must follow the create action's constructor order; the
	 * create action receives the worklog field manager last.
	 */
	public ExtendedCreateWorklogForREST getExtendedCreateWorklogForREST()
	{
		ExtendedCreateWorklogForREST action = new ExtendedCreateWorklogForREST(extendedWorklogService, commentService,
				projectRoleManager, workerManager, worklogHelper, applicationProperties, workflowManager, fieldVisibilityManager,
				fieldLayoutManager, rendererManager, userManager, authenticationContext, userUtil, featureManager,
				worklogTypeAccessor, workflowController, worklogTypeManager, worklogFieldManager);
		return action;
	}

	/**
	 * Builds a new update action per call; its constructor order differs from the create action's,
	 * with the issue manager, the workflow controller and the date helper placed early and the
	 * worker manager passed in two positions, so reordering needs checking against that signature.
	 */
	public ExtendedUpdateWorklogForREST getExtendedUpdateWorklogForREST()
	{
		ExtendedUpdateWorklogForREST action = new ExtendedUpdateWorklogForREST(extendedWorklogService,
				commentService, projectRoleManager, workerManager, worklogHelper, issueManager, workerManager, workflowController,
				dateUtilsHelper, userManager, fieldVisibilityManager, fieldLayoutManager, rendererManager, userUtil, featureManager,
				worklogTypeAccessor, worklogTypeManager, worklogFieldManager);
		return action;
	}

	/**
	 * Builds a new delete action per call; it is the only builder that passes the worklog manager,
	 * and it gets neither the workflow controller nor the worklog field manager.
	 */
	public ExtendedDeleteWorklogForREST getExtendedDeleteWorklogForREST()
	{
		ExtendedDeleteWorklogForREST action = new ExtendedDeleteWorklogForREST(extendedWorklogService, commentService, projectRoleManager, workerManager, worklogHelper, issueManager, userUtil, featureManager, fieldVisibilityManager, fieldLayoutManager, rendererManager, worklogManager, userManager, worklogTypeAccessor, worklogTypeManager);
		return action;
	}
}
