/*
 * Wraps a timesheet issue, reading its dates and aggregation criteria from custom fields and its
 * owner from the issue reporter. When built with a null issue, the date and owner getters return
 * the instance fields instead of reading the issue.
 */
package fr.garbelia.myaatm.timesheet;

import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.common.IssueCompatibilityHelper;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;

import java.util.Date;

public class TimesheetImpl implements Timesheet {
	
	private Issue issue;
	private Date startDate;
	private Date endDate;
	private ApplicationUser owner;
	
	public TimesheetImpl(Issue _issue) {
		this.issue = _issue;
	}
	
	public Date getStartDate() throws TimesheetException {

		Date date = null;

		// With no issue, the field value is returned as it stands and no field lookup is made.
		if (issue == null) {
			date = startDate;
		} else {
			try {
				date = IssueFieldAccessor.getCustomFieldDateValue(issue, TimesheetConstants.TIMESHEET_CF_START_DATE);

			} catch (Exception e) {
				e.printStackTrace();
				throw new TimesheetException("Timesheet Start Date is unknown ...", e);
			}
		}

		return date;
	}

	public Date getEndDate() throws TimesheetException {

		Date date = null;

		if (issue == null) {
			date = endDate;
		} else {
			try {
				date = IssueFieldAccessor.getCustomFieldDateValue(issue, TimesheetConstants.TIMESHEET_CF_END_DATE);
			} catch (Exception e) {
				e.printStackTrace();
				throw new TimesheetException("Timesheet End Date is unknown ...", e);
			}
		}

		return date;
	}

	public com.atlassian.jira.user.ApplicationUser getOwner() {
		
		com.atlassian.jira.user.ApplicationUser user;
		
		if (issue == null) {
			user = owner;
		} else {
			// The owner is the issue reporter, not a custom field.
			user = IssueCompatibilityHelper.getReporterApplicationUser(issue);
		}
		
		return user;
	}
	
	public Issue getIssue() {
		
		return issue;
	}

	public String getAggregationCriteria() throws TimesheetException {
		String aggregationCriteria = null;
		try {
			aggregationCriteria = IssueFieldAccessor.getCustomFieldStringValue(issue, TimesheetConstants.TIMESHEET_CF_AGGREGATION_CRITERIA);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TimesheetException("Timesheet Aggregation is unknown ...", e);
		}
		// An unset field (null) falls back to the default criteria "RS,PR,IS".
		if (aggregationCriteria == null) {
			aggregationCriteria = "RS,PR,IS";
		}
		return aggregationCriteria;
	}


}
