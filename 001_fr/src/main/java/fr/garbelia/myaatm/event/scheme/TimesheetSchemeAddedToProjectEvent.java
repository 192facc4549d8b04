/*
 * Event announcing a timesheet scheme added to a project; it just forwards the scheme and project
 * to Jira's base event.
 */
package fr.garbelia.myaatm.event.scheme;

import com.atlassian.jira.event.scheme.AbstractSchemeAddedToProjectEvent;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public class TimesheetSchemeAddedToProjectEvent extends AbstractSchemeAddedToProjectEvent {


    public TimesheetSchemeAddedToProjectEvent(Scheme scheme, Project project) {
	super(scheme, project);
    }

}
