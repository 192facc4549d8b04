/*
 * Workflow condition that compares the worklogStatus configured in the condition's arguments with
 * the worklogStatus passed in the transition's transient variables. It passes only on an exact,
 * case-sensitive string match.
 */
package fr.garbelia.myaatm.timesheet.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.myaatm.timesheet.service.TimesheetService;

import java.util.Map;

public class NeedWorklogStatusCondition extends AbstractJiraCondition {

	protected TimesheetService timesheetService;
	
	public NeedWorklogStatusCondition() {

        timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
	}
	
	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) {
		boolean passed = false;
		String neededWorklogStatus;
		String currentWorklogStatus;

		neededWorklogStatus = (String) _args.get("worklogStatus");
		currentWorklogStatus = (String) _transientVars.get("worklogStatus");
	
		// If either value is absent, for example on a transition fired without a worklogStatus
		// variable, the condition fails; two missing values do not count as a match.
		if (neededWorklogStatus != null && currentWorklogStatus != null) {
			passed = neededWorklogStatus.equals(currentWorklogStatus);
		}
		
		return passed;
	}
}
