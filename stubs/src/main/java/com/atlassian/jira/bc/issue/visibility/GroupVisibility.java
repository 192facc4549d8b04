// Stand-in for the host (Jira): seen by the members of a group.
package com.atlassian.jira.bc.issue.visibility;

public final class GroupVisibility implements Visibility
{
    private final String groupLevel;

    GroupVisibility(String groupLevel)
    {
        this.groupLevel = groupLevel;
    }

    public String getGroupLevel()
    {
        return groupLevel;
    }
}
