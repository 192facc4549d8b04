/*
 * Event announcing a deleted timesheet scheme, identified only by the id and name passed to Jira's
 * base event.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeDeletedEvent;

public class TimesheetSchemeDeletedEvent extends AbstractSchemeDeletedEvent {

    public TimesheetSchemeDeletedEvent(Long id, String name) {
	super(id, name);
    }

}
