/*
 * Extends Jira's WorklogService with calls that read and write extra worklog data kept as ofbiz
 * GenericValue records: worklog type, status, timesheet link and maps of custom WorklogField
 * values keyed by String. It also converts those records into ExtendedWorklog or IssueWorklog
 * objects and answers permission, update and deletion checks. Most of the write and lookup calls
 * declare a plain Exception, so callers must handle failure themselves.
 */
package fr.garbelia.myaatm.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogAttributes;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.util.Date;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public interface ExtendedWorklogService extends WorklogService
{
	
	public boolean validateWorklogAttributes(JiraServiceContext jiraServiceContext, WorklogAttributes worklogAttributes);
	
	public boolean isWorklogUpdatable(JiraServiceContext jiraServiceContext, Worklog worklog);
	
	public boolean isWorklogDeletable(JiraServiceContext jiraServiceContext, Worklog worklog);
	
	public boolean isWorkableAfterDelay(JiraServiceContext jiraServiceContext, Date date, Project project);
	
	public ExtendedWorklog convertToExtendedWorklog(GenericValue worklogGenericValue);
	
	public IssueWorklog convertToIssueWorklog(GenericValue worklogGenericValue);
	
	public void deleteExtendedWorklog(Long worklogId);
	
	public void linkWorklogToTimesheet(Long worklogId, Long timesheetId, String ganttProjectId) throws Exception;
	
	public void updateWorklogStatus(Long worklogId, String newStatus) throws Exception;
	
	/**
	 * Two overloads set the type: this one by worklog id, the next one from an already loaded
	 * Worklog.
	 */
	public void updateWorklogType(Long worklogId, Integer worklogType) throws Exception;
	
	public void updateWorklogType(Worklog worklog, Integer worklogType) throws Exception;
	
	public GenericValue createExtendedWorklog(Worklog worklog, Integer worklogType) throws Exception;

	/**
	 * Declared without public, but interface members are implicitly public, so it is as visible as
	 * the two-argument variant. It also takes the custom field map to store with the new record.
	 */
	GenericValue createExtendedWorklog(Worklog worklog, Integer worklogType, Map<String, WorklogField> worklogField) throws Exception;

	public GenericValue getGenericWorklog(Long worklogId) throws Exception;
	
	/**
	 * isWorklogDeletable comes in three forms. The context-based one declares no exception, while
	 * this one and the id-based one declare Exception.
	 */
	public boolean isWorklogDeletable(IssueWorklog issueWorklog) throws Exception;
	
	public boolean isWorklogDeletable(Long worklogId) throws Exception;
	
	/**
	 * Permission can be checked against an Issue or against a raw worklog GenericValue for the
	 * same user.
	 */
	public boolean isHasWorkPermission(Issue issue, ApplicationUser user);
	
	public boolean isHasWorkPermission(GenericValue worklog, ApplicationUser user);
	
	public Map<String, WorklogField> getWorklogFields(Long worklogId) throws Exception;
	
	/**
	 * The map passed here has the same String-keyed shape that getWorklogFields returns.
	 */
	public void updateWorklogFields(Long worklogId, Map<String, WorklogField> worklogFieldMap) throws Exception;
	
	public void deleteWorklogFields(Long worklogId);
	
}
