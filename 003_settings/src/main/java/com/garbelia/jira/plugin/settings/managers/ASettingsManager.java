package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.garbelia.jira.plugin.settings.validators.SettingsValidator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.ErrorCollection;

/**
 * Base for setting managers; each instance validates its own values and registers itself with the
 * directory when it is built.
 */
public abstract class ASettingsManager<T> implements SettingsManager<T>, SettingsValidator {
	protected SettingsProviderDirectory settingsProviderDirectory;

	public ASettingsManager(SettingsProviderDirectory _settingsProviderDirectory) {
		settingsProviderDirectory = _settingsProviderDirectory;
		// Registration and init() run inside the constructor, before any subclass fields are
		// assigned. Overrides of init() must not rely on them, and the directory already holds
		// this object while it is still incomplete.
		settingsProviderDirectory.addSettingsManager(itself());
		init();
	}

	private SettingsManager<? extends Object> itself() {
		return this;
	}
	
	@Override
	public String getId() {
		// The id is the class name, the same string the providers pass as the manager key of each
		// setting.
		return getClass().getName();
	}

	protected void init() {
	}

	public ApplicationProperties getApplicationProperties() {
		return ComponentAccessor.getApplicationProperties();
	}
	
	@Override
	public String getResourceEdit() {
		// Default for simple settings is null
		// If a special handling is needed, return a velocity template,
		// with "setting" in the context and the form field with value 
		//   ${action.webFieldName(setting)} ${action.webFieldValueBySetting(setting)}
		return null;
	}

	@Override
	public SettingsValidator getSettingsValidator() {
		return this;
	}

	@Override
	public String getResourceView() {
		return null;
	}


	@Override
	public void validate(ErrorCollection _errorCollection, String _fieldId, String _value) {
		// default is no check.
	}
	
	/**
	 * Only settings the directory marks as LESS settings refresh the hash, so other writes leave
	 * cached stylesheets valid.
	 */
	protected void updateLessHash(String _key, Object _value) {
		if(settingsProviderDirectory.isLessSetting(_key)){
			settingsProviderDirectory.updateSettingsHash();
		}
	}
}
