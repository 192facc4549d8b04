// Stand-in for the host (Jira): time logged on an issue.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

public interface Worklog
{
    Long getId();

    /** The author's user key (as the host's older API names it). */
    String getAuthor();

    String getAuthorKey();

    ApplicationUser getAuthorObject();

    String getUpdateAuthorKey();

    Date getStartDate();

    /** In seconds. */
    Long getTimeSpent();

    /** The group that may see the worklog, or null. */
    String getGroupLevel();

    /** The id of the project role that may see the worklog, or null. */
    Long getRoleLevelId();

    ProjectRole getRoleLevel();

    String getComment();

    Date getCreated();

    Date getUpdated();

    Issue getIssue();
}
