// Stand-in for the host (Jira): a worklog's values. Without the dates, it is created and updated
// now; without an update author, its author updated it last.
package com.atlassian.jira.issue.worklog;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.util.Date;

/**
 * Holds one worklog's values. The role and author objects are looked up again on each call,
 * through the worklog manager and the registered UserManager.
 */
public class WorklogImpl implements Worklog
{
    private final WorklogManager worklogManager;
    private final Issue issue;
    private final Long id;
    private final String authorKey;
    private final String comment;
    private final Date startDate;
    private final String groupLevel;
    private final Long roleLevelId;
    private final Long timeSpent;
    private final String updateAuthorKey;
    private final Date created;
    private final Date updated;

    public WorklogImpl(WorklogManager worklogManager, Issue issue, Long id, String authorKey, String comment, Date startDate, String groupLevel,
            Long roleLevelId, Long timeSpent)
    {
        this(worklogManager, issue, id, authorKey, comment, startDate, groupLevel, roleLevelId, timeSpent, null, null, null);
    }

    public WorklogImpl(WorklogManager worklogManager, Issue issue, Long id, String authorKey, String comment, Date startDate, String groupLevel,
            Long roleLevelId, Long timeSpent, String updateAuthorKey, Date created, Date updated)
    {
        if (timeSpent == null)
        {
            throw new IllegalArgumentException("timeSpent must not be null");
        }
        this.worklogManager = worklogManager;
        this.issue = issue;
        this.id = id;
        this.authorKey = authorKey;
        this.comment = comment;
        this.startDate = startDate == null ? new Date() : startDate;
        this.groupLevel = groupLevel;
        this.roleLevelId = roleLevelId;
        this.timeSpent = timeSpent;
        this.updateAuthorKey = updateAuthorKey == null ? authorKey : updateAuthorKey;
        this.created = created == null ? new Date() : created;
        this.updated = updated == null ? this.created : updated;
    }

    public Long getId()
    {
        return id;
    }

    public String getAuthor()
    {
        return authorKey;
    }

    public String getAuthorKey()
    {
        return authorKey;
    }

    public ApplicationUser getAuthorObject()
    {
        return user(authorKey);
    }

    public String getUpdateAuthorKey()
    {
        return updateAuthorKey;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public Long getTimeSpent()
    {
        return timeSpent;
    }

    public String getGroupLevel()
    {
        return groupLevel;
    }

    public Long getRoleLevelId()
    {
        return roleLevelId;
    }

    public ProjectRole getRoleLevel()
    {
        // With no worklog manager the role is null in this stub; the host always asks its manager.
        return roleLevelId == null || worklogManager == null ? null : worklogManager.getProjectRole(roleLevelId);
    }

    public String getComment()
    {
        return comment;
    }

    public Date getCreated()
    {
        return created;
    }

    public Date getUpdated()
    {
        return updated;
    }

    public Issue getIssue()
    {
        return issue;
    }

    public String toString()
    {
        return "Worklog " + id + " of " + authorKey + " on " + issue + ": " + timeSpent + "s";
    }

    private static ApplicationUser user(String userKey)
    {
        UserManager userManager = ComponentAccessor.getUserManager();
        // In this stub, a missing UserManager gives null; the host always has one.
        return userKey == null || userManager == null ? null : userManager.getUserByKey(userKey);
    }
}
