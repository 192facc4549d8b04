// Stand-in for the host (Jira): the user manager.
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

public interface UserManager
{
    ApplicationUser getUserByKey(String userKey);

    ApplicationUser getUserByName(String userName);

    com.atlassian.crowd.embedded.api.Group getGroup(String groupName);

    java.util.Collection<ApplicationUser> getAllUsers();
}
