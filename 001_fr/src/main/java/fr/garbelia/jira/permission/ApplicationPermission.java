package fr.garbelia.jira.permission;

import com.atlassian.jira.permission.GlobalPermissionType;
import com.atlassian.jira.permission.ProjectPermission;
import com.atlassian.jira.permission.ProjectPermissionCategory;

/**
 * A permission that a plug-in adds to the host: its key, names and kind.
 */
public interface ApplicationPermission
{
    int getId();

    /**
     * PluginPermissionManager turns this key into the project permission key that it checks.
     */
    String getKey();

    String getShortName();

    String getName();

    String getNameKey();

    String getNameI18nKey();

    String getDescription();

    String getDescriptionKey();

    String getDescriptionI18nKey();

    /**
     * This tells whether the permission is global or belongs to a project.
     */
    boolean isGlobal();

    ProjectPermissionCategory getCategory();

    ProjectPermission getProjectPermission();

    GlobalPermissionType getGlobalPermission();
}
