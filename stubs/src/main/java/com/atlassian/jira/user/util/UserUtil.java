// Stand-in for the host (Jira): user helpers (taken by the host's worklog actions).
package com.atlassian.jira.user.util;

import java.util.SortedSet;

public interface UserUtil
{
    /** The names of the groups that the user (by name) is in; none for an unknown user. */
    SortedSet<String> getGroupNamesForUser(String userName);

    /** The users of the groups that hold the global permission "administer" (0). */
    default java.util.Collection<com.atlassian.jira.user.ApplicationUser> getJiraAdministrators()
    {
        com.atlassian.jira.security.PermissionManager permissionManager = com.atlassian.jira.component.ComponentAccessor.getPermissionManager();
        return com.atlassian.jira.component.ComponentAccessor.getUserManager().getAllUsers().stream()
                .filter(user -> permissionManager.hasPermission(0, user)).collect(java.util.stream.Collectors.toList());
    }
}
