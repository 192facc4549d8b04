// Stand-in for the host (Jira): the group manager.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface GroupManager
{
    Group getGroup(String groupName);

    Collection<String> getGroupNamesForUser(ApplicationUser user);

    Collection<Group> getGroupsForUser(ApplicationUser user);

    Collection<ApplicationUser> getUsersInGroup(Group group);
}
