// Stand-in for the host (Jira): permissions granted to groups by the launcher's data file: global
// permissions by id, and project permissions by key (one permission scheme for every project).
package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.DefaultUserManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class DefaultPermissionManager implements PermissionManager
{
    /** The legacy ids of the project permissions. */
    private static final Map<Integer, ProjectPermissionKey> LEGACY_PROJECT_PERMISSIONS = Map.of(10, ProjectPermissions.BROWSE_PROJECTS, 11,
            ProjectPermissions.CREATE_ISSUES, 12, ProjectPermissions.EDIT_ISSUES, 20, ProjectPermissions.WORK_ON_ISSUES, 23,
            ProjectPermissions.ADMINISTER_PROJECTS, 40, ProjectPermissions.EDIT_OWN_WORKLOGS, 41, ProjectPermissions.EDIT_ALL_WORKLOGS, 42,
            ProjectPermissions.DELETE_OWN_WORKLOGS, 43, ProjectPermissions.DELETE_ALL_WORKLOGS);

    private final DefaultUserManager userManager;
    private final ProjectManager projectManager;
    private final Map<Object, Collection<String>> groupsByPermission = new HashMap<Object, Collection<String>>();

    public DefaultPermissionManager(DefaultUserManager userManager, ProjectManager projectManager)
    {
        this.userManager = userManager;
        this.projectManager = projectManager;
    }

    /** Grants a global permission (an Integer id) or a project permission (a key) to groups. */
    public void grant(Object permission, Collection<String> groupNames)
    {
        groupsByPermission.put(permission, groupNames);
    }

    public boolean hasPermission(int permissionId, ApplicationUser user)
    {
        return isGranted(permissionId, user);
    }

    /**
     * Unlike Jira, which checks the permission scheme of the given project, this stub only
     * requires the project to be non-null, so a group granted a key holds it in every project
     * alike.
     */
    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user)
    {
        return project != null && isGranted(permissionKey.permissionKey(), user);
    }

    public boolean hasPermission(ProjectPermissionKey permissionKey, Issue issue, ApplicationUser user)
    {
        return issue != null && hasPermission(permissionKey, issue.getProjectObject(), user);
    }

    public boolean hasPermission(int permissionId, Issue issue, ApplicationUser user)
    {
        ProjectPermissionKey permissionKey = LEGACY_PROJECT_PERMISSIONS.get(permissionId);
        return permissionKey != null && hasPermission(permissionKey, issue, user);
    }

    public Collection<Project> getProjects(ProjectPermissionKey permissionKey, ApplicationUser user)
    {
        return projectManager.getProjectObjects().stream().filter(project -> hasPermission(permissionKey, project, user))
                .collect(Collectors.toList());
    }

    private boolean isGranted(Object permission, ApplicationUser user)
    {
        // No user gives false here, while Jira lets an anonymous user hold a permission granted to
        // anyone.
        if (user == null)
        {
            return false;
        }
        Collection<String> groups = groupsByPermission.getOrDefault(permission, Collections.<String>emptySet());
        return !Collections.disjoint(groups, userManager.getGroupNamesForUser(user));
    }

    public boolean hasPermission(int permissionId, Project project, ApplicationUser user)
    {
        ProjectPermissionKey permissionKey = LEGACY_PROJECT_PERMISSIONS.get(permissionId);
        return permissionKey != null && hasPermission(permissionKey, project, user);
    }
}
