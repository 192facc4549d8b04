/*
 * Event announcing a timesheet scheme removed from a project; it extends Jira's
 * removed-from-project event and forwards the scheme and project unchanged.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeRemovedFromProjectEvent;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public class TimesheetSchemeRemovedToProjectEvent extends AbstractSchemeRemovedFromProjectEvent {

    public TimesheetSchemeRemovedToProjectEvent(Scheme scheme, Project project) {
	super(scheme, project);
    }

}
