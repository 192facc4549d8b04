// Stand-in for the host (Jira): the permission manager (global permissions by id).
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public interface PermissionManager
{
    boolean hasPermission(int permissionId, ApplicationUser user);
}
