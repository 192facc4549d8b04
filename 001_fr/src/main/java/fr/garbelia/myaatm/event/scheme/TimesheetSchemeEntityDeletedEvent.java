/*
 * Event announcing an entity removed from the timesheet scheme with the given id; the scheme id
 * and the entity go unchanged to Jira's base event.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeEntityEvent;
import com.atlassian.jira.scheme.SchemeEntity;

public class TimesheetSchemeEntityDeletedEvent extends AbstractSchemeEntityEvent {

    public TimesheetSchemeEntityDeletedEvent(Long schemeId, SchemeEntity schemeEntity) {
	super(schemeId, schemeEntity);
    }

}
