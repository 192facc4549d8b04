/*
 * Project operation for choosing a project's timesheet scheme. It reuses the generic
 * scheme-selection behaviour of its superclass and supplies only a label key and the timesheet
 * scheme manager that the constructor stores.
 */
package fr.garbelia.myaatm.timesheet.projectoperation;

import com.atlassian.jira.scheme.SchemeManager;

import fr.garbelia.common.projectoperation.SelectCustomSchemeProjectOperation;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

public class SelectTimesheetSchemeProjectOperation extends
		SelectCustomSchemeProjectOperation {

	/** The timesheet scheme manager. */
	private final TimesheetSchemeManager timesheetSchemeManager;
	
	public SelectTimesheetSchemeProjectOperation(final TimesheetSchemeManager _timesheetSchemeManager) {
		timesheetSchemeManager = _timesheetSchemeManager;
	}
	
	@Override
	protected String getSchemeLabelKey() {
		return "timesheet.scheme.association.key";
	}

	@Override
	protected SchemeManager getSchemeManager() {
		// TimesheetSchemeManager must be a subtype of SchemeManager for this return to compile, so
		// the superclass works with it through the generic interface.
		return timesheetSchemeManager;
	}

}
