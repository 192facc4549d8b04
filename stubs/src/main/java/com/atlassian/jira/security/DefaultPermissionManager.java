// Stand-in for the host (Jira): global permissions granted to groups by the launcher's data file.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.DefaultUserManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultPermissionManager implements PermissionManager
{
    /** Global permission ids as the host numbers them. */
    public static final int ADMINISTER = 0;
    public static final int SYSTEM_ADMIN = 44;

    private final DefaultUserManager userManager;
    private final Map<Integer, Collection<String>> groupsByPermission = new HashMap<Integer, Collection<String>>();

    public DefaultPermissionManager(DefaultUserManager userManager)
    {
        this.userManager = userManager;
    }

    public void grant(int permissionId, Collection<String> groupNames)
    {
        groupsByPermission.put(permissionId, groupNames);
    }

    public boolean hasPermission(int permissionId, ApplicationUser user)
    {
        if (user == null)
        {
            return false;
        }
        Collection<String> groups = groupsByPermission.getOrDefault(permissionId, Collections.<String>emptySet());
        return !Collections.disjoint(groups, userManager.getGroupNamesForUser(user));
    }
}
