// Stand-in for the host (Jira): user helpers (taken by the host's worklog actions).
package com.atlassian.jira.user.util;

import java.util.SortedSet;

public interface UserUtil
{
    /** The names of the groups that the user (by name) is in; none for an unknown user. */
    SortedSet<String> getGroupNamesForUser(String userName);
}
