// Stand-in for the host (Jira): an issue event type, and the ids of the host's own.
package com.atlassian.jira.event.type;

public class EventType
{
    public static final Long ISSUE_WORKLOGGED_ID = 10L;
    public static final Long ISSUE_WORKLOG_UPDATED_ID = 15L;
    public static final Long ISSUE_WORKLOG_DELETED_ID = 16L;

    private final Long id;
    private final String name;
    private final String description;
    private final Long templateId;

    public EventType(Long id, String name, String description, Long templateId)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.templateId = templateId;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

}
