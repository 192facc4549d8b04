package fr.garbelia.jira.permission;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * Checks the host's permissions and the plug-in's own project permissions for a user.
 */
public class PluginPermissionManager
{
    /** Host's global permission ids. */
    public static final int ADMINISTER = 0;
    /**
     * These are the host's ids for the administer and system administer permissions.
     */
    public static final int SYSTEM_ADMIN = 44;

    private final PermissionManager permissionManager;

    public PluginPermissionManager(PermissionManager _permissionManager)
    {
        permissionManager = _permissionManager;
    }

    /**
     * System administrators are administrators too.
     */
    public boolean isAdministrator(ApplicationUser _user)
    {
        // When the administer check passes, the system administrator check is skipped.
        return permissionManager.hasPermission(ADMINISTER, _user) || isSystemAdministrator(_user);
    }

    public boolean isSystemAdministrator(ApplicationUser _user)
    {
        return permissionManager.hasPermission(SYSTEM_ADMIN, _user);
    }

    public boolean hasPermission(ApplicationPermission _permission, Project _project, ApplicationUser _user)
    {
        return permissionManager.hasPermission(asProjectPermission(_permission), _project, _user);
    }

    /**
     * The permission in the issue's project; none without an issue.
     */
    public boolean hasPermission(ApplicationPermission _permission, Issue _issue, ApplicationUser _user)
    {
        // A null issue gives false without asking the host.
        return _issue != null && hasPermission(_permission, _issue.getProjectObject(), _user);
    }

    /**
     * @return the projects where the user holds the permission.
     */
    public Collection<Project> getProjectObjects(ApplicationPermission _permission, ApplicationUser _user)
    {
        // The result comes straight from the host's permission manager.
        return permissionManager.getProjects(asProjectPermission(_permission), _user);
    }

    private static ProjectPermissionKey asProjectPermission(ApplicationPermission _permission)
    {
        // Only the key is used; the id and names of the permission play no part in the check.
        return new ProjectPermissionKey(_permission.getKey());
    }
}
