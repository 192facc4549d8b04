package com.garbelia.jira.plugin.settings.directory;

import com.garbelia.jira.plugin.settings.managers.SettingsManager;
import com.garbelia.jira.plugin.settings.providers.SettingsProvider;

import java.util.Map;

/**
 * Interface that directs the services of the Provider for the Settings
 *
 */
public interface SettingsProviderDirectory
{
	<T extends SettingsProvider> Map<String, T> getSettingsProviders();
	
	/**
	 * Holds only providers that declared a less key; providers without one are reachable only by
	 * id.
	 */
	Map<String, SettingsProvider> getSettingsProvidersByLessKey();

	/**
	 * Add a settings Provider
	 * @param _settingsProvider to add to the existing map.
	 * @return new map of settings provider.
	 */
	<T extends SettingsProvider> Map<String, T> addSettingsProvider(T _settingsProvider);

	Map<String, SettingsManager<? extends Object>> getSettingsManagers();

	Map<String, SettingsManager<? extends Object>> addSettingsManager(SettingsManager<? extends Object> _settingsManager);

	/**
	 * The lookup is by less key, not by provider id, and yields null when no provider has that
	 * key.
	 */
	SettingsProvider getSettingsProvider(String lessKey);
	
	/**
	 * True only for settings collected from providers that have a less key.
	 */
	boolean isLessSetting(String parameterKey);
	/** 
	 * Update the hash key of the settings
	 * @return the new Hash key for the configs
	 * This will rebuild the CSS3
	 */
	String updateSettingsHash();

	 /**
    * Get the hash key of the settings
    * return the hash key of the configs
    */
    String getSettingsHash();
}
