// Stand-in for the host (Jira): comments and worklogs may be restricted to a project role, and to
// a group unless the host's setting turns group visibility off.
package com.atlassian.jira.bc.issue.comment;

import com.atlassian.jira.config.properties.ApplicationProperties;

public class DefaultCommentService implements CommentService
{
    public static final String GROUP_VISIBILITY = "jira.comment.level.visibility.groups";

    private final ApplicationProperties applicationProperties;

    public DefaultCommentService(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = applicationProperties;
    }

    public boolean isGroupVisibilityEnabled()
    {
        String value = applicationProperties.getString(GROUP_VISIBILITY);
        return value == null || Boolean.parseBoolean(value);
    }

    public boolean isProjectRoleVisibilityEnabled()
    {
        return true;
    }
}
