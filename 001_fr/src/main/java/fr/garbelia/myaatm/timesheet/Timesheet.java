package fr.garbelia.myaatm.timesheet;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.myaatm.timesheet.exception.TimesheetException;

import java.util.Date;

/**
 * Provide a basic timesheet entity object
 * Defines a collection of worklogs, with a start / end date plus an owner and a companion issue object
 */
public interface Timesheet
{
	public Date getStartDate() throws TimesheetException;

	public Date getEndDate() throws TimesheetException;
	
	public String getAggregationCriteria() throws TimesheetException;
	
	public ApplicationUser getOwner();
	
	/**
	 * May be null for criteria only timesheets that have no backing issue.
	 */
	public Issue getIssue();
}
