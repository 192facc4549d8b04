// Stand-in for the host (Jira): a project of the launcher's data file.
package com.atlassian.jira.project;

public class ProjectImpl implements Project
{
    private final Long id;
    private final String key;
    private final String name;

    public ProjectImpl(Long id, String key, String name)
    {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public Long getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return key;
    }
}
