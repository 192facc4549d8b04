// Stand-in for the host (Jira): the worklog store; it keeps the issue's time tracking in step.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public interface WorklogManager
{
    Worklog getById(Long id);

    /** The issue's worklogs, oldest first. */
    List<Worklog> getByIssue(Issue issue);

    /**
     * Stores a new worklog; adds its time to the issue's time spent and, when newEstimate is not
     * null, sets the issue's remaining estimate to it.
     */
    Worklog create(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent);

    /** Stores the worklog's new values (the issue's time spent changes by the difference). */
    Worklog update(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent);

    /** Removes the worklog (its time comes off the issue's time spent). */
    boolean delete(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent);

    ProjectRole getProjectRole(Long projectRoleId);
}
