/*
 * Event announcing a timesheet scheme copied into another scheme; the source comes first and the
 * target second, both passed straight to Jira's base event.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeCopiedEvent;
import com.atlassian.jira.scheme.Scheme;

public class TimesheetSchemeCopiedEvent extends AbstractSchemeCopiedEvent {

    public TimesheetSchemeCopiedEvent(Scheme fromScheme, Scheme toScheme) {
	super(fromScheme, toScheme);
    }

}
