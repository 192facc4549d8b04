/*
 * Contract for timesheet management setup: one-time configuration, activation, attaching the
 * default timesheet scheme to a project, and access to the Timesheet issue type.
 */
package fr.garbelia.myaatm.timesheet.factory;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;

public interface TimesheetFactory {

    void configureTimesheetManagement() throws FactoryException;

    void activateTimesheetManagement() throws FactoryException;

    void initProjectTimesheetScheme(Project project) throws Exception;

    IssueType getIssueType() throws FactoryException;
}
