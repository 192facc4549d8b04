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
	private final MinyaaWorklogService minyaaWorklogService;

	public ExtendedWorklogServiceImpl(WorklogManager _worklogManager, PermissionManager _permissionManager, ProjectRoleManager _projectRoleManager,
			GroupManager _groupManager, TimeTrackingConfiguration _timeTrackingConfiguration, JiraDurationUtils _jiraDurationUtils,
			MinyaaWorklogService _minyaaWorklogService)
	{
		super(_worklogManager, _permissionManager, _projectRoleManager, _groupManager, _timeTrackingConfiguration, _jiraDurationUtils);
		minyaaWorklogService = _minyaaWorklogService;
		minyaaWorklogService.setExtendedWorklogService(this);
	}

	/**
	 * Checks the time logged (a duration of more than zero) and the start date of a worklog given
	 * on an issue screen; the errors go to the fields named with the attributes' prefix.
	 */
	@Override
	public boolean validateWorklogAttributes(JiraServiceContext _jiraServiceContext, WorklogAttributes _worklogAttributes)
	{
		String prefix = _worklogAttributes.getErrorFieldPrefix() == null ? "" : _worklogAttributes.getErrorFieldPrefix();
		ErrorCollection errors = _jiraServiceContext.getErrorCollection();
		Long timeLogged = null;
		try
		{
			timeLogged = jiraDurationUtils.parseDuration(_worklogAttributes.getTimeLogged(), _jiraServiceContext.getI18nBean().getLocale());
		}
		catch (InvalidDurationException | RuntimeException e)
		{
			timeLogged = null;
		}
		if (timeLogged == null || timeLogged <= 0)
		{
			errors.addError(prefix + "timeLogged", _jiraServiceContext.getI18nBean().getText("myaatm.errors.invalid.time.logged"));
		}
		if (_worklogAttributes.getParsedStartDate() == null)
		{
			errors.addError(prefix + "startDate", _jiraServiceContext.getI18nBean().getText("myaatm.errors.invalid.start.date"));
		}
		return !errors.hasAnyErrors();
	}

	/**
	 * Creates the worklog from checked parameters, or gives null with the errors in the context.
	 */
	@Override
	public Worklog validateParamsAndCreateWorklog(JiraServiceContext _context, Issue _issue, ApplicationUser _author, com.atlassian.jira.bc.issue.visibility.Visibility _visibility,
			String _timeSpent, Date _startDate, Long _worklogId, String _comment, Date _created, Date _updated, ApplicationUser _updateAuthor,
			String _errorFieldPrefix)
	{
		return super.validateParamsAndCreateWorklog(_context, _issue, _author, _visibility, _timeSpent, _startDate, _worklogId, _comment, _created,
				_updated, _updateAuthor, _errorFieldPrefix);
	}

	/**
	 * Checks a new worklog as the {@link MinyaaWorklogService} does: a context that acts for another
	 * author (a team member) needs the team permission, and the worklog is then that author's.
	 */
	@Override
	public WorklogResult validateCreate(JiraServiceContext _jiraServiceContext, WorklogInputParameters _params)
	{
		Worklog worklog = minyaaWorklogService.validateCreate(_jiraServiceContext, _params.getIssue(), _params.getTimeSpent(), _params.getStartDate(),
				_params.getComment(), _params.getVisibility());
		return worklog == null ? null : WorklogResultFactory.create(worklog, _params.isEditableCheckRequired());
	}

	/**
	 * Checks the new values of a worklog as the {@link MinyaaWorklogService} does, with the same rule
	 * for another author.
	 */
	@Override
	public WorklogResult validateUpdate(JiraServiceContext _jiraServiceContext, WorklogInputParameters _params)
	{
		Worklog worklog = minyaaWorklogService.validateUpdate(_jiraServiceContext, _params.getWorklogId(), _params.getTimeSpent(), _params.getStartDate(),
				_params.getComment(), _params.getVisibility());
		return worklog == null ? null : WorklogResultFactory.create(worklog, _params.isEditableCheckRequired());
	}

	public boolean hasPermissionToCreateForTeam(JiraServiceContext _jiraServiceContext, Project _project)
	{
		return minyaaWorklogService.hasPermissionToCreateForTeam(_jiraServiceContext, _project);
	}

	@Override
	public boolean isWorklogUpdatable(JiraServiceContext _jiraServiceContext, Worklog _worklog)
	{
		return minyaaWorklogService.isWorklogUpdatable(_jiraServiceContext, _worklog);
	}

	@Override
	public boolean isWorklogDeletable(JiraServiceContext _jiraServiceContext, Worklog _worklog)
	{
		return minyaaWorklogService.isWorklogDeletable(_jiraServiceContext, _worklog);
	}

	@Override
	public boolean isWorkableAfterDelay(JiraServiceContext _jiraServiceContext, Date _date, Project _project)
	{
		return minyaaWorklogService.isWorkableAfterDelay(_jiraServiceContext, _date, _project);
	}

	@Override
	public ExtendedWorklog convertToExtendedWorklog(GenericValue _worklogGenericValue)
	{
		return minyaaWorklogService.convertToExtendedWorklog(_worklogGenericValue);
	}

	@Override
	public IssueWorklog convertToIssueWorklog(GenericValue _worklogGenericValue)
	{
		return minyaaWorklogService.convertToIssueWorklog(_worklogGenericValue);
	}

	@Override
	public void deleteExtendedWorklog(Long _worklogId)
	{
		minyaaWorklogService.deleteExtendedWorklog(_worklogId);
	}

	@Override
	public void linkWorklogToTimesheet(Long _worklogId, Long _timesheetId, String _ganttProjectId) throws Exception
	{
		minyaaWorklogService.linkWorklogToTimesheet(_worklogId, _timesheetId, _ganttProjectId);
	}

	@Override
	public void updateWorklogStatus(Long _worklogId, String _newStatus) throws Exception
	{
		minyaaWorklogService.updateWorklogStatus(_worklogId, _newStatus);
	}

	@Override
	public void updateWorklogType(Long _worklogId, Integer _worklogType) throws Exception
	{
		minyaaWorklogService.updateWorklogType(_worklogId, _worklogType);
	}

	@Override
	public void updateWorklogType(Worklog _worklog, Integer _worklogType) throws Exception
	{
		minyaaWorklogService.updateWorklogType(_worklog, _worklogType);
	}

	@Override
	public GenericValue createExtendedWorklog(Worklog _worklog, Integer _worklogType) throws Exception
	{
		return minyaaWorklogService.createExtendedWorklog(_worklog, _worklogType);
	}

	@Override
	public GenericValue createExtendedWorklog(Worklog _worklog, Integer _worklogType, Map<String, WorklogField> _worklogFields) throws Exception
	{
		return minyaaWorklogService.createExtendedWorklog(_worklog, _worklogType, _worklogFields);
	}

	@Override
	public GenericValue getGenericWorklog(Long _worklogId) throws Exception
	{
		return minyaaWorklogService.getGenericWorklog(_worklogId);
	}

	@Override
	public boolean isWorklogDeletable(IssueWorklog _issueWorklog) throws Exception
	{
		return minyaaWorklogService.isWorklogDeletable(_issueWorklog);
	}

	@Override
	public boolean isWorklogDeletable(Long _worklogId) throws Exception
	{
		return minyaaWorklogService.isWorklogDeletable(worklogManager.getById(_worklogId));
	}

	@Override
	public boolean isHasWorkPermission(Issue _issue, ApplicationUser _user)
	{
		return minyaaWorklogService.isHasWorkPermission(_issue, _user);
	}

	@Override
	public boolean isHasWorkPermission(GenericValue _worklog, ApplicationUser _user)
	{
		return minyaaWorklogService.isHasWorkPermission(_worklog, _user);
	}

	@Override
	public Map<String, WorklogField> getWorklogFields(Long _worklogId) throws Exception
	{
		return minyaaWorklogService.getWorklogFields(_worklogId);
	}

	@Override
	public void updateWorklogFields(Long _worklogId, Map<String, WorklogField> _worklogFieldMap) throws Exception
	{
		minyaaWorklogService.updateWorklogFields(_worklogId, _worklogFieldMap);
	}

	@Override
	public void deleteWorklogFields(Long _worklogId)
	{
		minyaaWorklogService.deleteWorklogFields(_worklogId);
	}
}
