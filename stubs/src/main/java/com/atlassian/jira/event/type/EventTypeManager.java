// Stand-in for the host (Jira): the issue event types: the host's own (worklogged, worklog updated, deleted) and the
// ones added.
package com.atlassian.jira.event.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventTypeManager
{
    /**
     * Only three of Jira's system event types are here; Jira also has issue created, commented and
     * others.
     */
    private final List<EventType> eventTypes = new CopyOnWriteArrayList<EventType>(List.of(
            new EventType(EventType.ISSUE_WORKLOGGED_ID, "Issue Worklogged", null, null),
            new EventType(EventType.ISSUE_WORKLOG_UPDATED_ID, "Issue Worklog Updated", null, null),
            new EventType(EventType.ISSUE_WORKLOG_DELETED_ID, "Issue Worklog Deleted", null, null)));

    public Collection<EventType> getEventTypes()
    {
        return new ArrayList<EventType>(eventTypes);
    }

    public synchronized EventType addEventType(String name, String description, Long templateId)
    {
        long id = eventTypes.stream().mapToLong(EventType::getId).max().orElse(10000) + 1;
        EventType eventType = new EventType(Math.max(id, 10000), name, description, templateId);
        eventTypes.add(eventType);
        return eventType;
    }

    public boolean isEventTypeExists(String name)
    {
        return eventTypes.stream().anyMatch(eventType -> eventType.getName().equals(name));
    }
}
