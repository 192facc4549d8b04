// Stand-in for the host (Jira): a project role's values.
package com.atlassian.jira.security.roles;

public class ProjectRoleImpl implements ProjectRole
{
    private final Long id;
    private final String name;
    private final String description;

    public ProjectRoleImpl(String name, String description)
    {
        this(null, name, description);
    }

    public ProjectRoleImpl(Long id, String name, String description)
    {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean equals(Object other)
    {
        return other instanceof ProjectRole && id != null && id.equals(((ProjectRole) other).getId());
    }

    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
