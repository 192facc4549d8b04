// Stand-in for the host (Jira): the ids of the host's issue event types.
package com.atlassian.jira.event.type;

public class EventType
{
    public static final Long ISSUE_WORKLOGGED_ID = 10L;
    public static final Long ISSUE_WORKLOG_UPDATED_ID = 15L;
    public static final Long ISSUE_WORKLOG_DELETED_ID = 16L;
}
