package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.validators.SettingsValidator;

/**
 * Reads and writes the value of a setting, kept in the ApplicationProperties.
 * Its id is the manager key that the settings name.
 */
public interface SettingsManager<T> {
	/**
	 * Settings refer to their manager by this id, so the id must stay stable.
	 */
	String getId();

	T getValue(String _key);

	/**
	 * The value comes as the text typed in the form; each manager converts it itself.
	 */
	void setValue(String _key, String _value);

	SettingsValidator getSettingsValidator();

	/**
	 * Returns the velocity template editing the setting, or null for a plain field.
	 */
	String getResourceEdit();

	/**
	 * Returns the velocity template showing the setting, or null for its plain value.
	 */
	String getResourceView();
}
