/*
 * Stores a user key as a string property and resolves it to an ApplicationUser through the user
 * manager when it is read.
 */
package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;

public class UserSettingsManager extends ASettingsManager<ApplicationUser> {

	private UserManager userManager;
	
	public UserSettingsManager(SettingsProviderDirectory providerDirectory, UserManager _userManager) {
		super(providerDirectory);
		userManager =  _userManager;
	}

	
	/**
	 * Null is rejected, but "" is accepted without a lookup, so the setting can be cleared. Any
	 * other value must be an existing user key; a username that is not also a key is reported as
	 * unknown.
	 */
	@Override
	public void validate(ErrorCollection _errorCollection, String _fieldId, String _value) {
		if (_value == null) {
			_errorCollection.addError(_fieldId, "Value must not be null. Enter a valid User");
		} else if (!_value.isEmpty()) {
			final ApplicationUser userByKey = userManager.getUserByKey(_value);
			if (userByKey == null) {
				_errorCollection.addError(_fieldId, "[" + _value + "] is an unknown user !");
			}
		}
	}

	@Override
	public String getResourceEdit() {
		return "com/garbelia/jira/settings/managers/edit/editUserSetting.vm";
	}
	
	@Override
	public String getResourceView() {
		return "com/garbelia/jira/settings/managers/view/viewUserSetting.vm";
	}

	public UserManager getUserManager() {
		return userManager;
	}
	
	
	/**
	 * The stored string is treated as a user key, not a username, matching how validate checks it.
	 */
	@Override
	public ApplicationUser getValue(String _key) {
		final String userKey = getApplicationProperties().getString(_key);
		final ApplicationUser userByKey = userManager.getUserByKey(userKey);
		return userByKey;
	}
	
	/**
	 * Writes the raw key as given; resolving it to a user happens only in validate and getValue.
	 */
	@Override
	public void setValue(String _key, String _value) {
		getApplicationProperties().setString(_key, _value);
	}
}
