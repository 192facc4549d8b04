// Stand-in for the host (Jira): the global permissions, held by the groups the permission manager knows.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public class GlobalPermissionManager
{
    private final PermissionManager permissionManager;

    public GlobalPermissionManager(PermissionManager permissionManager)
    {
        this.permissionManager = permissionManager;
    }

    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user)
    {
        return permissionManager.hasPermission(permissionKey.getId(), user);
    }
}
