/*
 * Declares the worklog operations the plugin works through: loading, creating, updating and
 * deleting the extended worklog record by id, and converting GenericValue records into
 * IssueWorklog or ExtendedWorklog. It also covers checks on create, update, delete, team creation
 * and work permission, day-based update and workable delays, and the authorisation state of a
 * worklog. Custom WorklogField maps can be read, updated and deleted per worklog id. It exposes
 * the WorklogManager and holds an ExtendedWorklogService that is set through
 * setExtendedWorklogService.
 */
package fr.garbelia.myaatm.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.visibility.Visibility;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public interface MinyaaWorklogService
{
	/**
	 * Both delay constants have the value -1, so a delay compared against one of them cannot be
	 * told apart from the other.
	 */
	public final static int NO_UPDATE_DELAY = -1;
	public final static int DEFAULT_UPDATE_DELAY = -1;
	
	public WorklogManager getWorklogManager();
	
	public GenericValue getGenericWorklog(Long worklogId) throws Exception;
	
	public GenericValue createExtendedWorklog(Worklog worklog, Integer worklogType) throws Exception;

	/**
	 * Lacks public but is implicitly public like every interface member. The extra argument
	 * carries the custom fields to store with the new record.
	 */
	GenericValue createExtendedWorklog(Worklog worklog, Integer worklogType, Map<String, WorklogField> worklogFields) throws Exception;

	public void updateWorklogType(Worklog worklog, Integer worklogType) throws Exception;
	
	/**
	 * Unlike the void overload above and the ExtendedWorklogService version, this id-based form
	 * returns the updated GenericValue.
	 */
	public GenericValue updateWorklogType(Long worklogId, Integer worklogType) throws Exception;
	
	public void updateWorklogStatus(Long worklogId, String worklogStatus) throws Exception;
	
	/**
	 * Takes a raw Map of parameters with no key or value types, so callers must know which entries
	 * the implementation reads.
	 */
	public GenericValue updateExtendedWorklog(Long worklogId, Map params) throws Exception;

	/**
	 * Returns a GenericValue, while the matching method in ExtendedWorklogService returns void.
	 */
	GenericValue updateWorklogFields(Long worklogId, Map<String, WorklogField> worklogFieldMap) throws Exception;

	public void deleteExtendedWorklog(Long worklogId);
	
	public GenericValue getExtendedWorklogGV(Long worklogId) throws Exception;
	
	public IssueWorklog getIssueWorklog(Worklog worklog);
	
	public IssueWorklog convertToIssueWorklog(GenericValue worklog);
	
	public ExtendedWorklog convertToExtendedWorklog(GenericValue worklog);
	
	/**
	 * Returns a Worklog rather than a boolean, so the result of validation is an object the caller
	 * goes on to use.
	 */
	public Worklog validateCreate(JiraServiceContext jiraServiceContext, Issue issue, String timeSpent, Date startDate, String comment, Visibility visibility);
	
	public Worklog validateUpdate(JiraServiceContext jiraServiceContext, Long worklogId, String timeSpent, Date date, String pWorkingHoursToString, Visibility visibility);
	
	public boolean isHasWorkPermission(GenericValue worklog, ApplicationUser user);
	
	public boolean isHasWorkPermission(Issue issue, ApplicationUser user);
	
	public boolean isWorklogDeletable(Worklog worklog);
	
	public boolean isWorklogDeletable(JiraServiceContext jiraServiceContext, Worklog worklog);
	
	public boolean hasPermissionToDelete(JiraServiceContext jiraServiceContext, Worklog worklog);
	
	public boolean hasPermissionToCreateForTeam(JiraServiceContext jiraServiceContext, Project project);
	
	/**
	 * The update delay and the workable delay are both counted in whole days as int.
	 */
	public int getWorklogUpdateDelayInDays();
	
	public int getWorkableDelayInDays();
	
	public boolean isWorklogUpdatable(JiraServiceContext jiraServiceContext, Worklog worklog);
	
	/**
	 * Unlike isWorklogUpdatable, this delay-based check declares Exception.
	 */
	public boolean isWorklogUpdatableAfterDelay(JiraServiceContext jiraServiceContext, Worklog worklog) throws Exception;
	
	public boolean isWorkableAfterDelay(JiraServiceContext jiraServiceContext, Date date, Project project);
	
	/**
	 * The three isWorklogAuthorised overloads accept a worklog id, a GenericValue or a Worklog,
	 * and each declares Exception.
	 */
	public boolean isWorklogAuthorised(Long worklogId) throws Exception;
	
	public boolean isWorklogAuthorised(GenericValue worklog) throws Exception;
	
	public boolean isWorklogAuthorised(Worklog worklog) throws Exception;
	
	/**
	 * The setter requires the concrete ExtendedWorklogServiceImpl, while the getter below returns
	 * only the ExtendedWorklogService interface.
	 */
	public void setExtendedWorklogService(ExtendedWorklogServiceImpl extendedWorklogService);
	
	public ExtendedWorklogService getExtendedWorklogService();
	
	public void linkWorklogToTimesheet(Long worklogId, Long timesheetId, String ganttId) throws Exception;

	/**
	 * Overload for a list of records that returns a Collection, converting each GenericValue in
	 * turn.
	 */
	public Collection<ExtendedWorklog> convertToExtendedWorklog(List<GenericValue> worklogList);
	
	/**
	 * Gets the worklog fields
	 * @param worklogId - worklog identifier
	 * @return custom fields for worklog
	 * @throws Exception
	 */
	Map<String, WorklogField> getWorklogFields(Long worklogId) throws Exception;

	/**
	 * Deletes worklog fields from the database
	 * @param worklogId - worklog identifier
	 * @return map with detailed information of deleted fields
	 */
	Map<String, WorklogField> deleteWorklogFields(Long worklogId);
}
