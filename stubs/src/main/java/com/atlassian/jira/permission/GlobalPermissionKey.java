// Stand-in for the host (Jira): the key of a global permission, with its legacy id.
package com.atlassian.jira.permission;

public class GlobalPermissionKey
{
    /**
     * Only ADMINISTER is defined here; the host's class also has keys such as USE and
     * SYSTEM_ADMIN.
     */
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER", 0);

    private final String key;
    private final int id;

    private GlobalPermissionKey(String key, int id)
    {
        this.key = key;
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
}
