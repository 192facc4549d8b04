/*
 * Contract for the timesheet service that the web layer and other callers use. It groups flags
 * telling whether timesheet management is activated and configured, the configuration that applies
 * to a worklog, and a refresh of all timesheets. It also offers aggregated timesheet output as a
 * String, and lists of owned timesheets and timesheets to approve over start and end dates passed
 * as strings. Lookups of a timesheet and its worklogs by date, user and project id complete it.
 * Apart from the four flag methods and getCurrentTimesheetWorklogs, every method declares
 * TimesheetException, so callers must handle it.
 */
package fr.garbelia.myaatm.timesheet;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetConfig;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.Calendar;
import java.util.List;

public interface TimesheetManager {

	public boolean isTimesheetManagementActivated();
	public void setTimesheetManagementActivated();

	public boolean isTimesheetManagementConfigured();
	public void setTimesheetManagementConfigured();

	public TimesheetConfig getTimesheetConfig(final Worklog _worklog) throws TimesheetException;

	public void refreshTimesheets() throws TimesheetException;

	/**
	 * Dates arrive as strings and the result is a String, so the date format and output layout are
	 * fixed by the implementation.
	 */
	public String getAgregatedTimesheetById(final HttpVariablesProxy _httpProxy, String _timesheetId, String _startDate, String _endDate, boolean _withWorklogs) throws TimesheetException;
	public String getAgregatedTimesheetByIdx(final HttpVariablesProxy _httpProxy, final String userKey, final String _timesheetIdx, boolean _withWorklogs ) throws TimesheetException;
	public List<Issue> getOwnedTimesheets(String _startDate, String _endDate, boolean _withWorklogs) throws TimesheetException;
	public List<Issue> getTimesheetsToApprove(String _startDate, String _endDate, boolean _withWorklogs, boolean _includeOwn) throws TimesheetException;

	public List getCurrentTimesheetWorklogs(ApplicationUser _user);

	public Timesheet getTimesheet(Calendar _date, ApplicationUser _user, long _projectId) throws TimesheetException;
	public List getTimesheetWorklogs(Calendar _modifiedDate, ApplicationUser _user, long _projectId) throws TimesheetException;
	
}
