// Stand-in for the host (Jira): a scheme was deleted.
package com.atlassian.jira.event.scheme;

public class AbstractSchemeDeletedEvent
{
    private final Long id;
    private final String name;

    public AbstractSchemeDeletedEvent(Long id, String name)
    {
        this.id = id;
        this.name = name;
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
