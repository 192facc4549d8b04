// Stand-in for the host (Jira): users and their groups, kept in memory from the launcher's data
// file.
package com.atlassian.jira.user.util;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DefaultUserManager implements UserManager, GroupManager
{
    private final Map<String, ApplicationUser> users = new LinkedHashMap<String, ApplicationUser>();
    private final Map<String, Set<String>> groupsByUser = new LinkedHashMap<String, Set<String>>();

    public void addUser(ApplicationUser user, Set<String> groupNames)
    {
        users.put(user.getKey(), user);
        groupsByUser.put(user.getKey(), new TreeSet<String>(groupNames));
    }

    public ApplicationUser getUserByKey(String userKey)
    {
        return userKey == null ? null : users.get(userKey);
    }

    public ApplicationUser getUserByName(String userName)
    {
        // Names match as keys, case-sensitively, here; Jira's lookup by user name ignores case.
        return getUserByKey(userName);
    }

    public Group getGroup(String groupName)
    {
        // A group is found here only if some user belongs to it; in Jira a group with no members
        // still exists.
        for (Set<String> groupNames : groupsByUser.values())
        {
            if (groupNames.contains(groupName))
            {
                return () -> groupName;
            }
        }
        return null;
    }

    public Set<Group> getGroupsForUser(ApplicationUser user)
    {
        Set<Group> groups = new TreeSet<Group>();
        getGroupNamesForUser(user).forEach(groupName -> groups.add(() -> groupName));
        return groups;
    }

    public Set<String> getGroupNamesForUser(ApplicationUser user)
    {
        Set<String> groupNames = user == null ? null : groupsByUser.get(user.getKey());
        return groupNames == null ? Collections.<String>emptySet() : groupNames;
    }

    public java.util.List<ApplicationUser> getUsersInGroup(Group group)
    {
        java.util.List<ApplicationUser> members = new java.util.ArrayList<ApplicationUser>();
        groupsByUser.forEach((userKey, groupNames) -> {
            if (groupNames.contains(group.getName()))
            {
                members.add(users.get(userKey));
            }
        });
        return members;
    }

    public java.util.Collection<ApplicationUser> getAllUsers()
    {
        return new java.util.ArrayList<ApplicationUser>(users.values());
    }
}
