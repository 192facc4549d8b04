/*
 * Event announcing an updated timesheet scheme, carrying the new scheme first and the original
 * scheme second, in the order Jira's base event takes them.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeUpdatedEvent;
import com.atlassian.jira.scheme.Scheme;

public class TimesheetSchemeUpdatedEvent extends AbstractSchemeUpdatedEvent {

    public TimesheetSchemeUpdatedEvent(Scheme scheme, Scheme originalScheme) {
	super(scheme, originalScheme);
    }

}
