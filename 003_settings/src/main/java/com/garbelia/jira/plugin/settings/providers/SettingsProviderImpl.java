package com.garbelia.jira.plugin.settings.providers;

import com.garbelia.jira.plugin.settings.Product;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;

/**
 * {@link SettingsProvider}. Defines settings into his init method. Actual values is in the Jira ApplicationProperties and manipulated by a
 * {@link com.garbelia.jira.plugin.settings.managers.SettingsManager}.
 */
public class SettingsProviderImpl extends ASettingsProvider {
	
	public SettingsProviderImpl(SettingsProviderDirectory _settingsProviderDirectory, Product _product) {
		super(_settingsProviderDirectory, "Sample.Settings");
	}

	@Override
	protected void init() {
		// Manager keys are class names, matching ASettingsManager.getId().
		addSetting("setting.sample.string", "com.garbelia.jira.plugin.settings.managers.StringSettingsManager");
		addSetting("setting.sample.color", "com.garbelia.jira.plugin.settings.managers.ColorSettingsManager");
	}
}
