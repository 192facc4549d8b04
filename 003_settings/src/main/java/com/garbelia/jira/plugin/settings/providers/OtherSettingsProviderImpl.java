/*
 * Registers the "Other.Settings" section with one integer and one boolean setting. Each manager is
 * named by its full class name.
 */
package com.garbelia.jira.plugin.settings.providers;

import com.garbelia.jira.plugin.settings.Product;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;

public class OtherSettingsProviderImpl extends ASettingsProvider {

	public OtherSettingsProviderImpl(SettingsProviderDirectory _settingsProviderDirectory, Product _product) {
		super(_settingsProviderDirectory, "Other.Settings");
	}
	
	@Override
	protected void init() {
		addSetting("setting.sample.integer", "com.garbelia.jira.plugin.settings.managers.IntegerSettingsManager");
		addSetting("setting.sample.boolean", "com.garbelia.jira.plugin.settings.managers.BooleanSettingsManager");
	}

}
