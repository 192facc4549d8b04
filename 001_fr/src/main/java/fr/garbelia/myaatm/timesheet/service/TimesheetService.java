/*
 * Declares the timesheet operations that the workflow conditions obtain as an OSGi component
 * through ComponentAccessor: checks on the statuses of an issue's worklogs, bulk moves of those
 * worklogs from one status to another, lookups of timesheets by id, date, worklog or user, and
 * approval queries over users and projects. The conditions pass the issue from the transition to
 * the has...Worklog checks. They treat a thrown TimesheetException as a failed check, so an error
 * makes the transition unavailable rather than reaching the workflow engine.
 */
package fr.garbelia.myaatm.timesheet.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;

import fr.garbelia.myaatm.timesheet.IssueActionsAndOrOperations;
import fr.garbelia.myaatm.timesheet.Timesheet;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetConfig;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.Predicate;

public interface TimesheetService {

	/**
	 * Fields of an interface are implicitly public, static and final; this one holds a dotted key
	 * string, not a date pattern itself.
	 */
	public final static String SUMMARY_DATE_FORMAT = "timesheet.format.date.in.summary";
	/**
	 * The three mode strings sit beside getWorklogStatusIconUrl, whose second argument is a mode
	 * string; the small case also has its own one-argument method.
	 */
	public final static String ICON_MODE_ON = "on";
	public final static String ICON_MODE_OFF = "off";
	public final static String ICON_MODE_SMALL = "small";

	public IssueActionsAndOrOperations getActions(final String timeSheetSettingDate);
	public String getWorklogStatusIconUrl(String status, String mode);
	public String getSmallWorklogStatusIconUrl(String status);
	/**
	 * Each check in this group backs one workflow condition; the HasNo conditions use the negated
	 * results of hasToReviewWorklog and hasUnvalidatedWorklog.
	 */
	public boolean hasCreatedWorklog(Issue issue) throws TimesheetException;
	public boolean hasToReviewWorklog(Issue issue) throws TimesheetException;
	public boolean hasToValidateWorklog(Issue issue) throws TimesheetException;
	public boolean hasValidatedWorklog(Issue issue) throws TimesheetException;
	public boolean hasUnvalidatedWorklog(Issue issue) throws TimesheetException;
	public boolean hasWorklogInStatus(Issue pIssue, String pWorklogStatus) throws TimesheetException;
	/**
	 * Overload of the single-status check that takes two status lists instead of one status
	 * string.
	 */
	public boolean hasWorklogInStatus(Issue pIssue, List pYourWorklogStatus, List pTimesheetWorklogStatus) throws TimesheetException;
	public void setAllToValidate(Issue issue) throws TimesheetException;
	public void setAllNotValidatedToValidate(Issue pIssue) throws TimesheetException;
	public void setAllCreatedToValidate(Issue pIssue) throws TimesheetException;
	public void setAllToReviewToValidate(Issue pIssue) throws TimesheetException;
	/**
	 * Unlike the setAll variants, these four take an extra worklog list, named excludedWorklogs or
	 * approvedWorklogs, alongside the issue.
	 */
	public void setToValidateValidated(Issue issue, List excludedWorklogs) throws TimesheetException;
	public void setReviewedValidated(Issue issue, List excludedWorklogs) throws TimesheetException;
	public void setNotValidatedToValidate(Issue issue, List excludedWorklogs) throws TimesheetException;
	public void setToValidateToReview(Issue issue, List approvedWorklogs) throws TimesheetException;
	public List getTimesheetWorklogs(Issue issue, boolean fixWorklogStatus) throws TimesheetException;
	public void updateWorklogStatus(List worklogForEditing, String status) throws TimesheetException;
	public Collection getOwnedTimesheetIds(Timesheet timesheet, boolean status) throws TimesheetException;
	public Collection getTimesheetIdsToApprove(Timesheet timesheet, boolean filterToApprove, boolean checkApprovalPermission) throws TimesheetException;
	public boolean hasApprovalPermission(ApplicationUser user);
	public Collection getFilteredTimesheetIds(List timesheets) throws TimesheetException;
	public Collection getFilteredTimesheetIds(List timesheets, Collection worklogs, Predicate timesheetFilter) throws TimesheetException;
	public Timesheet getTimesheetById(Long id) throws TimesheetException;
	public List getTimesheetWorklogs(List timesheets) throws TimesheetException;
	/**
	 * The four getTimesheet overloads resolve a timesheet either from a worklog or from a date,
	 * user and project id, the latter with or without an explicit TimesheetConfig.
	 */
	public Timesheet getTimesheet(Worklog worklog, TimesheetConfig timesheetConfig) throws TimesheetException;
	public Timesheet getCurrentTimesheet(ApplicationUser user, TimesheetConfig timesheetConfig) throws TimesheetException;
	public Timesheet getTimesheet(Calendar date, ApplicationUser user, long projectId) throws TimesheetException;
	public Timesheet getTimesheet(Calendar date, ApplicationUser user, long projectId, TimesheetConfig timesheetConfig) throws TimesheetException;
	public Timesheet findTimesheet(Timesheet timesheet) throws TimesheetException;
	public I18nBean getI18nBean(ApplicationUser user);
	public ApplicationUser getTimesheetAdministrator() throws TimesheetException;
	public IssueType getTimesheetIssueType();
	public void linkWorklogToTimesheet(Timesheet timesheet, Worklog worklog, String selectedWorklogStatus) throws TimesheetException;
	public Collection<Long> getApprovableProjectIds(ApplicationUser user);
	public Collection<Project> getApprovableProjects(ApplicationUser user);

}
