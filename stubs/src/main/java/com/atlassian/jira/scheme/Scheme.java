// Stand-in for the host (Jira): one of the host's schemes.
package com.atlassian.jira.scheme;

public class Scheme
{
    private final Long id;
    private final String type;
    private final String name;
    private final String description;

    public Scheme(Long id, String type, String name, String description)
    {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
    }

    public Long getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }
}
