// Stand-in for the host (Jira): the category of a project permission.
package com.atlassian.jira.permission;

/**
 * This enum has no constants, unlike the host's, which has categories such as PROJECTS, ISSUES and
 * COMMENTS.
 */
public enum ProjectPermissionCategory
{
}
