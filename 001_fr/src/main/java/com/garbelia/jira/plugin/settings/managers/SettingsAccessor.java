package com.garbelia.jira.plugin.settings.managers;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

/**
 * Reads the settings values for the other components.
 */
public class SettingsAccessor {
	private final ApplicationProperties applicationProperties;
	private final UserManager userManager;

	public SettingsAccessor(ApplicationProperties _applicationProperties, UserManager _userManager) {
		applicationProperties = _applicationProperties;
		userManager = _userManager;
	}

	/**
	 * Returns the user whose key the setting holds, or null when it holds none or an unknown one.
	 */
	public ApplicationUser getApplicationUser(String _key) {
		// The setting is read on each call, so a changed setting takes effect at once.
		return userManager.getUserByKey(applicationProperties.getString(_key));
	}
}
