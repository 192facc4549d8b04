// Stand-in for the host (Jira): the permission manager (global permissions by id, project
// permissions by key).
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface PermissionManager
{
    boolean hasPermission(int permissionId, ApplicationUser user);

    boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);

    boolean hasPermission(ProjectPermissionKey permissionKey, Issue issue, ApplicationUser user);

    /** A project permission by its legacy id (e.g. 20, work on issues), on the issue's project. */
    boolean hasPermission(int permissionId, Issue issue, ApplicationUser user);

    Collection<Project> getProjects(ProjectPermissionKey permissionKey, ApplicationUser user);

    /** A project permission by its legacy id. */
    boolean hasPermission(int permissionId, Project project, ApplicationUser user);
}
