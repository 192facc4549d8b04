// Stand-in for the host (Jira): seen by the members of a project role in the issue's project.
package com.atlassian.jira.bc.issue.visibility;

public final class RoleVisibility implements Visibility
{
    private final Long roleLevelId;

    RoleVisibility(Long roleLevelId)
    {
        this.roleLevelId = roleLevelId;
    }

    public Long getRoleLevelId()
    {
        return roleLevelId;
    }
}
