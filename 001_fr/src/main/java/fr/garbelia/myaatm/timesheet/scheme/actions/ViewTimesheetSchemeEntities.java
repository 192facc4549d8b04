/*
 * Jira web action for a single timesheet scheme that adds nothing to SchemeTimesheetAwareAction.
 * It exposes only the inherited scheme lookup and cached TimesheetConfig.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

public class ViewTimesheetSchemeEntities extends SchemeTimesheetAwareAction
{
    private static final long	serialVersionUID	= 1L;

    public ViewTimesheetSchemeEntities(TimesheetSchemeManager _timesheetSchemeManager)
    {
        super(_timesheetSchemeManager);
    }

}
