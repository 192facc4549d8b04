package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;

/**
 * Stores a setting as an option: "true" (any case) sets it, any other value clears it.
 */
public class BooleanSettingsManager extends ASettingsManager<Boolean> {

	public BooleanSettingsManager(SettingsProviderDirectory _providerDirectory) {
		super(_providerDirectory);
	}

	@Override
	public Boolean getValue(String _key) {
		return getApplicationProperties().getOption(_key);
	}

	@Override
	public void setValue(String _key, String _value) {
		// Boolean.parseBoolean means "TRUE" sets the option, while "yes", "1" or null clear it.
		getApplicationProperties().setOption(_key, Boolean.parseBoolean(_value));
		updateLessHash(_key, _value);
	}
}
