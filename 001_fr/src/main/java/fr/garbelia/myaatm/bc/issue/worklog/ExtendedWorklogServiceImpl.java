/*
 * Serves as the host's worklog service while handing almost all work to a MinyaaWorklogService,
 * which it links back to itself when built, so the two hold references to each other. Only
 * validateWorklogAttributes is worked out here, with the inherited duration parser. validateCreate
 * and validateUpdate unpack the host's WorklogInputParameters, let that service check them, and
 * wrap the worklog it gives into a WorklogResult. The other methods are one-line delegations,
 * apart from the id-based deletable check, which first loads the worklog through the inherited
 * worklog manager.
 */
package fr.garbelia.myaatm.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.worklog.DefaultWorklogService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParameters;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogResultFactory;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.InvalidDurationException;
import com.atlassian.jira.util.JiraDurationUtils;

import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogAttributes;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.util.Date;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

/**
 * The host's worklog service, extended with the worklog types, statuses and fields of the plug-in,
 * which the {@link MinyaaWorklogService} keeps. It hands itself to that service when created.
 */
public class ExtendedWorklogServiceImpl extends DefaultWorklogService implements ExtendedWorklogService
{
	/**
	 * The service that holds the plug-in's worklog rules and storage; set once and shared by every
	 * delegating method.
	 */
	private final MinyaaWorklogService minyaaWorklogService;

	public ExtendedWorklogServiceImpl(WorklogManager worklogManager, PermissionManager permissionManager, ProjectRoleManager projectRoleManager,
			GroupManager groupManager, TimeTrackingConfiguration timeTrackingConfiguration, JiraDurationUtils jiraDurationUtils,
			MinyaaWorklogService minyaaWorklogService)
	{
		// The parent receives the host managers first; jiraDurationUtils and worklogManager, read
		// later in this class, come from it.
		super(worklogManager, permissionManager, projectRoleManager, groupManager, timeTrackingConfiguration, jiraDurationUtils);
		this.minyaaWorklogService = minyaaWorklogService;
		// The service receives this instance while the constructor is still running, after the
		// field above is set, so a call back into this object already finds the parent and the
		// field in place.
		this.minyaaWorklogService.setExtendedWorklogService(this);
	}

	/**
	 * Checks the time logged (a duration of more than zero) and the start date of a worklog given
	 * on an issue screen; the errors go to the fields named with the attributes' prefix.
	 */
	@Override
	public boolean validateWorklogAttributes(JiraServiceContext jiraServiceContext, WorklogAttributes worklogAttributes)
	{
		// A null prefix counts as empty, so the errors then go to the plain keys timeLogged and
		// startDate; with the prefix "log." they go to log.timeLogged and log.startDate.
		String prefix = worklogAttributes.getErrorFieldPrefix() == null ? "" : worklogAttributes.getErrorFieldPrefix();
		ErrorCollection errors = jiraServiceContext.getErrorCollection();
		Long timeLogged = null;
		try
		{
			// The text is read in the locale of the context's user, and its result must be above
			// zero to pass.
			timeLogged = jiraDurationUtils.parseDuration(worklogAttributes.getTimeLogged(), jiraServiceContext.getI18nBean().getLocale());
		}
		catch (InvalidDurationException | RuntimeException e)
		{
			// A parse failure of either kind is treated like a missing value, so it ends as the
			// same field error instead of leaving the method.
			timeLogged = null;
		}
		// Null and zero or negative results share one error, so a text that parses to 0 is refused
		// just as a malformed one is.
		if (timeLogged == null || timeLogged <= 0)
		{
			errors.addError(prefix + "timeLogged", jiraServiceContext.getI18nBean().getText("myaatm.errors.invalid.time.logged"));
		}
		// Checked even when the time has already failed, so one call can report both fields.
		if (worklogAttributes.getParsedStartDate() == null)
		{
			errors.addError(prefix + "startDate", jiraServiceContext.getI18nBean().getText("myaatm.errors.invalid.start.date"));
		}
		// Reads the whole error collection of the context, so an error put there before this call
		// also makes the answer false.
		return !errors.hasAnyErrors();
	}

	/**
	 * Creates the worklog from checked parameters, or gives null with the errors in the context.
	 */
	@Override
	public Worklog validateParamsAndCreateWorklog(JiraServiceContext context, Issue issue, ApplicationUser author, com.atlassian.jira.bc.issue.visibility.Visibility visibility,
			String timeSpent, Date startDate, Long worklogId, String comment, Date created, Date updated, ApplicationUser updateAuthor,
			String errorFieldPrefix)
	{
		// Passes every argument unchanged to the host's own validation and creation.
		return super.validateParamsAndCreateWorklog(context, issue, author, visibility, timeSpent, startDate, worklogId, comment, created,
				updated, updateAuthor, errorFieldPrefix);
	}

	/**
	 * Checks a new worklog as the {@link MinyaaWorklogService} does: a context that acts for another
	 * author (a team member) needs the team permission, and the worklog is then that author's.
	 */
	@Override
	public WorklogResult validateCreate(JiraServiceContext jiraServiceContext, WorklogInputParameters params)
	{
		// Only the issue, time, start date, comment and visibility of the parameters are handed
		// on; a null worklog means the check failed.
		Worklog worklog = minyaaWorklogService.validateCreate(jiraServiceContext, params.getIssue(), params.getTimeSpent(), params.getStartDate(),
				params.getComment(), params.getVisibility());
		// A failed check gives null instead of a result; on success the parameters' editable-check
		// flag is carried into the result.
		return worklog == null ? null : WorklogResultFactory.create(worklog, params.isEditableCheckRequired());
	}

	/**
	 * Checks the new values of a worklog as the {@link MinyaaWorklogService} does, with the same rule
	 * for another author.
	 */
	@Override
	public WorklogResult validateUpdate(JiraServiceContext jiraServiceContext, WorklogInputParameters params)
	{
		// Works like validateCreate, but the worklog is named by the id in the parameters instead
		// of by its issue.
		Worklog worklog = minyaaWorklogService.validateUpdate(jiraServiceContext, params.getWorklogId(), params.getTimeSpent(), params.getStartDate(),
				params.getComment(), params.getVisibility());
		return worklog == null ? null : WorklogResultFactory.create(worklog, params.isEditableCheckRequired());
	}

	/**
	 * Tells whether the context may log work for team members in the project, as the plug-in
	 * service decides.
	 */
	public boolean hasPermissionToCreateForTeam(JiraServiceContext jiraServiceContext, Project project)
	{
		return minyaaWorklogService.hasPermissionToCreateForTeam(jiraServiceContext, project);
	}

	@Override
	public boolean isWorklogUpdatable(JiraServiceContext jiraServiceContext, Worklog worklog)
	{
		return minyaaWorklogService.isWorklogUpdatable(jiraServiceContext, worklog);
	}

	@Override
	public boolean isWorklogDeletable(JiraServiceContext jiraServiceContext, Worklog worklog)
	{
		return minyaaWorklogService.isWorklogDeletable(jiraServiceContext, worklog);
	}

	@Override
	public boolean isWorkableAfterDelay(JiraServiceContext jiraServiceContext, Date date, Project project)
	{
		return minyaaWorklogService.isWorkableAfterDelay(jiraServiceContext, date, project);
	}

	@Override
	public ExtendedWorklog convertToExtendedWorklog(GenericValue worklogGenericValue)
	{
		// Builds the extended form, with category and project ids, from a stored row.
		return minyaaWorklogService.convertToExtendedWorklog(worklogGenericValue);
	}

	@Override
	public IssueWorklog convertToIssueWorklog(GenericValue worklogGenericValue)
	{
		return minyaaWorklogService.convertToIssueWorklog(worklogGenericValue);
	}

	@Override
	public void deleteExtendedWorklog(Long worklogId)
	{
		minyaaWorklogService.deleteExtendedWorklog(worklogId);
	}

	@Override
	public void linkWorklogToTimesheet(Long worklogId, Long timesheetId, String ganttProjectId) throws Exception
	{
		minyaaWorklogService.linkWorklogToTimesheet(worklogId, timesheetId, ganttProjectId);
	}

	@Override
	public void updateWorklogStatus(Long worklogId, String newStatus) throws Exception
	{
		minyaaWorklogService.updateWorklogStatus(worklogId, newStatus);
	}

	@Override
	public void updateWorklogType(Long worklogId, Integer worklogType) throws Exception
	{
		minyaaWorklogService.updateWorklogType(worklogId, worklogType);
	}

	@Override
	public void updateWorklogType(Worklog worklog, Integer worklogType) throws Exception
	{
		minyaaWorklogService.updateWorklogType(worklog, worklogType);
	}

	/**
	 * Creates the plug-in's record for an existing worklog with the given type; the overload below
	 * also stores the worklog fields.
	 */
	@Override
	public GenericValue createExtendedWorklog(Worklog worklog, Integer worklogType) throws Exception
	{
		return minyaaWorklogService.createExtendedWorklog(worklog, worklogType);
	}

	@Override
	public GenericValue createExtendedWorklog(Worklog worklog, Integer worklogType, Map<String, WorklogField> worklogFields) throws Exception
	{
		return minyaaWorklogService.createExtendedWorklog(worklog, worklogType, worklogFields);
	}

	@Override
	public GenericValue getGenericWorklog(Long worklogId) throws Exception
	{
		return minyaaWorklogService.getGenericWorklog(worklogId);
	}

	@Override
	public boolean isWorklogDeletable(IssueWorklog issueWorklog) throws Exception
	{
		return minyaaWorklogService.isWorklogDeletable(issueWorklog);
	}

	@Override
	public boolean isWorklogDeletable(Long worklogId) throws Exception
	{
		// The worklog is loaded by id through the inherited worklog manager, and the plug-in
		// service then judges the loaded worklog.
		return minyaaWorklogService.isWorklogDeletable(worklogManager.getById(worklogId));
	}

	@Override
	public boolean isHasWorkPermission(Issue issue, ApplicationUser user)
	{
		return minyaaWorklogService.isHasWorkPermission(issue, user);
	}

	@Override
	public boolean isHasWorkPermission(GenericValue worklog, ApplicationUser user)
	{
		return minyaaWorklogService.isHasWorkPermission(worklog, user);
	}

	@Override
	public Map<String, WorklogField> getWorklogFields(Long worklogId) throws Exception
	{
		return minyaaWorklogService.getWorklogFields(worklogId);
	}

	@Override
	public void updateWorklogFields(Long worklogId, Map<String, WorklogField> worklogFieldMap) throws Exception
	{
		minyaaWorklogService.updateWorklogFields(worklogId, worklogFieldMap);
	}

	@Override
	public void deleteWorklogFields(Long worklogId)
	{
		minyaaWorklogService.deleteWorklogFields(worklogId);
	}
}
