/*
 * Event announcing an entity added to the timesheet scheme with the given id; the scheme id and
 * the entity both go to Jira's base event.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeEntityEvent;
import com.atlassian.jira.scheme.SchemeEntity;

public class TimesheetSchemeEntityAddedEvent extends AbstractSchemeEntityEvent {

    public TimesheetSchemeEntityAddedEvent(Long schemeId, SchemeEntity schemeEntity) {
	super(schemeId, schemeEntity);
    }

}
