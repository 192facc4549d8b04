// Stand-in for the host (Jira): a project permission.
package com.atlassian.jira.permission;

public interface ProjectPermission
{
}
