package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.atlassian.jira.util.ErrorCollection;

public class IntegerSettingsManager extends ASettingsManager<Integer> {

	public IntegerSettingsManager(SettingsProviderDirectory _providerDirectory) {
		super(_providerDirectory);
	}

	@Override
	public void validate(ErrorCollection _errorCollection, String _fieldId, String _value) {
		// A blank value leaves the setting unset, as the form shows it.
		if ("".equals(_value)) {
			return;
		}
		try {
			// Null is rejected too, since Integer.valueOf(null) throws NumberFormatException; "12
			// " with a trailing space is also rejected.
			Integer.valueOf(_value);
		} catch (NumberFormatException nfe) {
			_errorCollection.addError(_fieldId, "[" + _value + "] is not an integer !");
		}
	}

	/**
	 * Returns null when the stored value is missing or not a number.
	 */
	@Override
	public Integer getValue(String _key) {
		String value = getApplicationProperties().getString(_key);
		try {
			return value == null ? null : Integer.valueOf(value);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	@Override
	public void setValue(String _key, String _value) {
		// The text is stored as given, so an empty string is kept and reads back as null.
		getApplicationProperties().setString(_key, _value);
		updateLessHash(_key, _value);
	}
}
