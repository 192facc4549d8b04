/*
 * Defines the plugin's own worklog permissions as enum constants, each derived from a small number
 * and a short name. The number is offset by 10000, and the short name becomes the permission key
 * and the suffix of its i18n keys.
 */
package fr.garbelia.myaatm.permissions;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionType;
import com.atlassian.jira.permission.ProjectPermission;
import com.atlassian.jira.permission.ProjectPermissionCategory;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import fr.garbelia.jira.permission.ApplicationPermission;

import java.util.Locale;

public enum CustomPermission implements ApplicationPermission {

	BROWSE_WORKLOGS(
			2, 
			"Show Worklogs (Not used)", 
			"Ability to Show Worklogs.", 
			"BROWSE_WORKLOGS"
			),
			
	EDIT_WORKLOG_FOR_TEAM(
			4, 
			"Edit Worklog for Team Member", 
			"Ability to Edit Worklog for Team Member.", 
			"EDIT_WORKLOG_FOR_TEAM"
			),
			
	EDIT_OLD_WORKLOG(
			6, 
			"Edit Old Worklogs", 
			"Ability to Edit Old Worklog.", 
			"EDIT_OLD_WORKLOG"
			),
	
	ADD_OLD_WORKLOG(
			7, 
			"Add Old Worklogs", 
			"Ability to Add Old Worklog.", 
			"ADD_OLD_WORKLOG"
			),
			
	APPROVE_WORKLOG (
			8, 
			"Approve Worklogs", 
			"Ability to Approve Worklog.", 
			"APPROVE_WORKLOG"
				);

	
    private int id;
    private String key;
    private String nameI18nKey;
    private String descriptionI18nKey;
    private boolean global;
    private ProjectPermissionKey projectPermissionKey;
    private ProjectPermissionCategory category;
    
    
    
    /**
     * The name and description arguments are not stored; only the number and short name are used.
     */
    CustomPermission(int id, String name, String description, String shortName) {
        this(id, name, description, shortName, false);
    }

    CustomPermission(int id, String name, String description, String shortName, boolean global) {
        // Every constant ends with global false. For example, EDIT_OLD_WORKLOG(6, ...) gives id
        // 10006 and key "EDIT_OLD_WORKLOG". Its name key is "admin.permissions.EDIT_OLD_WORKLOG",
        // and its description key is "admin.permissions.descriptions.EDIT_OLD_WORKLOG".
        this(shortName, 10000 + id, "admin.permissions." + shortName, "admin.permissions.descriptions." + shortName, false );
    }

    CustomPermission(String key, int id, String nameI18nKey, String descriptionI18nKey, boolean global) {
        this.key = key;
        this.id = id;
        this.nameI18nKey = nameI18nKey;
        this.descriptionI18nKey = descriptionI18nKey;
        this.global = global;
    }


    @Override
    public int getId() {
        return id;
    }

    public ProjectPermissionKey asProjectPermission() {
        // Built on first use and reused afterwards; its key is the short name, such as
        // "APPROVE_WORKLOG".
        if (projectPermissionKey == null) {
            projectPermissionKey = new ProjectPermissionKey(getKey());
        }
        return projectPermissionKey;
    }

    @Override
    public String getName() {
        // Always resolved in English, whatever the current user's locale.
        return ComponentAccessor.getI18nHelperFactory().getInstance(Locale.ENGLISH).getText(getNameI18nKey());
    }

    @Override
    public String getNameKey() {
        return nameI18nKey;
    }

    @Override
    public String getNameI18nKey() {
        return nameI18nKey;
    }

    @Override
    public String getDescription() {
        // Unlike getName, this uses the current user's locale.
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText(getDescriptionI18nKey());
    }

    @Override
    public String getDescriptionKey() {
        return descriptionI18nKey;
    }

    @Override
    public String getDescriptionI18nKey() {
        return descriptionI18nKey;
    }

    @Override
    public String getShortName() {
        return key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean isGlobal() {
        return global;
    }

    public boolean isCustom() {
        return true;
    }

    @Override
    public ProjectPermissionCategory getCategory() {
        return category;
    }

    @Override
    public ProjectPermission getProjectPermission() {
        // Callers get an IllegalAccessError; these permissions expose no built-in project or
        // global permission object.
        throw new IllegalAccessError();
    }

    @Override
    public GlobalPermissionType getGlobalPermission() {
        throw new IllegalAccessError();
    }



}
