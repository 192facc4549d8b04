// Stand-in for the host (Jira): the key of a project permission.
package com.atlassian.jira.security.plugin;

public final class ProjectPermissionKey
{
    private final String key;

    public ProjectPermissionKey(String key)
    {
        this.key = key;
    }

    public String permissionKey()
    {
        return key;
    }

    public boolean equals(Object other)
    {
        return other instanceof ProjectPermissionKey && key.equals(((ProjectPermissionKey) other).key);
    }

    public int hashCode()
    {
        return key.hashCode();
    }

    public String toString()
    {
        return key;
    }
}
