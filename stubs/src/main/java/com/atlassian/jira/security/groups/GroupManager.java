// Stand-in for the host (Jira): the group manager.
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;

public interface GroupManager
{
    Group getGroup(String groupName);
}
