// Stand-in for the host (Jira): makes visibilities.
package com.atlassian.jira.bc.issue.visibility;

public final class Visibilities
{
    private Visibilities()
    {
    }

    public static Visibility publicVisibility()
    {
        return PublicVisibility.INSTANCE;
    }

    public static Visibility groupVisibility(String groupLevel)
    {
        return new GroupVisibility(groupLevel);
    }

    public static Visibility roleVisibility(Long roleLevelId)
    {
        return new RoleVisibility(roleLevelId);
    }

    /** A group visibility for a group, else a role visibility for a role, else public. */
    public static Visibility fromGroupAndRoleId(String groupLevel, Long roleLevelId)
    {
        if (groupLevel != null && !groupLevel.isEmpty())
        {
            return groupVisibility(groupLevel);
        }
        return roleLevelId != null ? roleVisibility(roleLevelId) : publicVisibility();
    }
}
