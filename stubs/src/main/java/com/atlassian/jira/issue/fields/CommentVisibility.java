// Stand-in for the host (Jira): a comment level as a form gives it: "group:<name>" or
// "role:<id>" (anything else means everyone).
package com.atlassian.jira.issue.fields;

public class CommentVisibility
{
    private final String commentLevel;

    public CommentVisibility(String commentLevel)
    {
        this.commentLevel = commentLevel;
    }

    public String getGroupLevel()
    {
        return commentLevel != null && commentLevel.startsWith("group:") ? commentLevel.substring("group:".length()) : null;
    }

    public String getRoleLevel()
    {
        return commentLevel != null && commentLevel.startsWith("role:") ? commentLevel.substring("role:".length()) : null;
    }
}
