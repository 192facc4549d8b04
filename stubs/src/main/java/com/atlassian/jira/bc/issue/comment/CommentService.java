// Stand-in for the host (Jira): the comment service, as far as the visibility of comments and
// worklogs goes.
package com.atlassian.jira.bc.issue.comment;

public interface CommentService
{
    boolean isGroupVisibilityEnabled();

    boolean isProjectRoleVisibilityEnabled();
}
