/*
 * Describes a section of settings: its ids, i18n keys, help link, optional LESS key and settings
 * by parameter key.
 */
package com.garbelia.jira.plugin.settings.providers;

import com.garbelia.jira.plugin.settings.Setting;

import java.util.Map;

public interface SettingsProvider {
	String getSection();

	String getId();

	String getCapitalizeId();

	Map<String, Setting> getSettings();

	String getTitleI18nKey();

	String getHelpURL();

	String getDescriptionI18nKey();

	String getLessKey();
}
