/*
 * Base for a group of settings under one section name. The registering constructor adds the
 * provider to the directory and then calls init, where subclasses declare their settings with
 * addSetting. The i18n keys all derive from getId, which is the section plus ".settings".
 */
package com.garbelia.jira.plugin.settings.providers;

import com.garbelia.jira.plugin.settings.Setting;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;

import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.lang.WordUtils;

public abstract class ASettingsProvider implements SettingsProvider {

	private Map<String, Setting> settings;

	private String section;
	private String lessKey;

	/**
	 * The result is neither registered with a directory nor initialised, and it starts with no
	 * settings.
	 */
	public static ASettingsProvider newSettingsProvider(String _section) {
		ASettingsProvider settingProvider = new ASettingsProvider(_section) {

			@Override
			protected void init() {

			}

		};
		return settingProvider;
	}

	public ASettingsProvider(String _section) {
		section = _section;
	}

	/**
	 * init runs inside this constructor, before any subclass field initialisers or constructor
	 * body, so an init override must rely only on addSetting and state from this class.
	 */
	public ASettingsProvider(SettingsProviderDirectory _settingsProviderDirectory, String _section) {
		section = _section;
		_settingsProviderDirectory.addSettingsProvider(this);
		init();
	}

	/**
	 * Created lazily as a LinkedMap, so settings keep the order in which init added them.
	 */
	@Override
	public Map<String, Setting> getSettings() {
		if (settings == null) {
			settings = new LinkedMap();
		}
		return settings;
	}

	/**
	 * Keyed by parameter key, so adding a second setting with the same key replaces the first.
	 */
	public Setting addSetting(Setting _setting) {
		getSettings().put(_setting.getParameterKey(), _setting);
		return _setting;
	}

	protected Setting addSetting(String _parameterKey, String _settingManagerKey) {
		Setting setting = new Setting(_parameterKey, _settingManagerKey);
		return addSetting(setting);
	}

	protected abstract void init();

	@Override
	public String getSection() {
		return section;
	}

	@Override
	public String getId() {
		return getSection() + ".settings";
	}

	public String getTabI18nKey() {
		return this.getId() + ".tab";
	}

	@Override
	public String getTitleI18nKey() {
		return this.getId() + ".title";
	}

	@Override
	public String getDescriptionI18nKey() {
		return this.getId() + ".description";
	}

	/**
	 * Capitalises after each dot, then drops the dots: "Sample.Settings" gives id
	 * "Sample.Settings.settings", which becomes "SampleSettingsSettings".
	 */
	@Override
	public String getCapitalizeId() {
		return WordUtils.capitalize(getId(), ".".toCharArray()).replace(".", "");
	}

	@Override
	public String getHelpURL() {
		return "";
	}

	public String getOverviewsTemplate() {
		return null;
	}

	@Override
	public String getLessKey() {
		return lessKey;
	}

	public void setLessKey(String lessKey) {
		this.lessKey = lessKey;
	}
}
