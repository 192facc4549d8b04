// Stand-in for the host (Jira): the event of a change on an issue (its type id says which: see EventType).
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.user.ApplicationUser;

public class IssueEvent
{
    private final Issue issue;
    private final ApplicationUser user;
    private final Worklog worklog;
    private final Long eventTypeId;

    public IssueEvent(Issue issue, ApplicationUser user, Worklog worklog, Long eventTypeId)
    {
        this.issue = issue;
        this.user = user;
        this.worklog = worklog;
        this.eventTypeId = eventTypeId;
    }

    public Issue getIssue()
    {
        return issue;
    }

    public Worklog getWorklog()
    {
        return worklog;
    }

    public Long getEventTypeId()
    {
        return eventTypeId;
    }
}
