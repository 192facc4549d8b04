/*
 * Keeps a setting as a plain string in the application properties, read and written without
 * conversion here.
 */
package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;

public class StringSettingsManager extends ASettingsManager<String> {

	public StringSettingsManager(SettingsProviderDirectory _providerDirectory) {
		super(_providerDirectory);
	}

	@Override
	public String getValue(String _key) {
		return getApplicationProperties().getString(_key);
	}

	@Override
	public void setValue(String _key, String _value) {
		getApplicationProperties().setString(_key, _value);
		// Runs after the string is stored, with the same key and value.
		updateLessHash(_key, _value);
	}
}
