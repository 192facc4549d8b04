/*
 * Workflow condition that passes when the timesheet service reports a worklog to review on the
 * transition's issue. It returns false whenever the transient variables carry a worklogStatus
 * entry, and also when the service throws.
 */
package fr.garbelia.myaatm.timesheet.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

import java.util.Map;

public class HasToReviewWorklogCondition extends AbstractJiraCondition {

	protected TimesheetService timesheetService;
	
	public HasToReviewWorklogCondition() {

        // The service is looked up once, when the condition instance is built.
        timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
	}
	
	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) {
		boolean passed = false;
		boolean isEvaluatingWorklogStatus = false;
		Issue issue;

		isEvaluatingWorklogStatus = (_transientVars.get("worklogStatus") != null);

		if (!isEvaluatingWorklogStatus) {
			issue = getIssue(_transientVars);
			
			try {
				passed = this.timesheetService.hasToReviewWorklog(issue);
			} catch (TimesheetException e) {
				// The exception is printed and swallowed, so a failing check leaves passed false
				// and the transition unavailable.
				e.printStackTrace();
			}
		}
		
		return passed;
	}
}
