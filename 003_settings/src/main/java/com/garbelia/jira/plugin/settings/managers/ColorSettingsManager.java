/*
 * Stores a hex color string as a plain application property, and refreshes the LESS state whenever
 * one is written.
 */
package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.atlassian.jira.util.ErrorCollection;

public class ColorSettingsManager extends ASettingsManager<String> {

	public ColorSettingsManager(SettingsProviderDirectory providerDirectory) {
		super(providerDirectory);
	}

	/**
	 * Checks run in order and only the first failure is reported: null, then the '#' prefix, then
	 * the total length of 7. For example, "#FFF" passes the prefix check but fails on length 4.
	 */
	@Override
	public void validate(ErrorCollection _errorCollection, String _fieldId, String _value) {
		if (_value == null) {
			_errorCollection.addError(_fieldId, "Value must not be null. Enter a valid Color (#FFFFFF)");
		} else if (!_value.startsWith("#")) {
			_errorCollection.addError(_fieldId, "Color value must start with #. Please, enter a valid Color (#FFFFFF)");
		} else if (_value.length() != 7) {
			_errorCollection.addError(_fieldId, "Color value must follow the format (#FFFFFF)");
		} 
	}

	@Override
	public String getResourceEdit() {
		return "com/garbelia/jira/settings/managers/edit/editColorSetting.vm";
	}

	@Override
	public String getResourceView() {
		return "com/garbelia/jira/settings/managers/view/viewColorSetting.vm";
	}
	
	@Override
	public String getValue(String _key) {
		return getApplicationProperties().getString(_key);
	}
	
	/**
	 * Write first, then update the hash, so encodeState reflects the new color.
	 */
	@Override
	public void setValue(String _key, String _value) {
		getApplicationProperties().setString(_key, _value);
		updateLessHash(_key, _value);
	}

}
