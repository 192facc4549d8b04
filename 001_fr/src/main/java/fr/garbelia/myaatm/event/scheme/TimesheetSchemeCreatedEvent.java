/*
 * Event announcing a newly created timesheet scheme, carrying only that scheme through Jira's base
 * scheme event.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeEvent;
import com.atlassian.jira.scheme.Scheme;

public class TimesheetSchemeCreatedEvent extends AbstractSchemeEvent {

    public TimesheetSchemeCreatedEvent(Scheme scheme) {
	super(scheme);
    }

}
