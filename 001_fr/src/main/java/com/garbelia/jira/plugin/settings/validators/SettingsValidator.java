package com.garbelia.jira.plugin.settings.validators;

import com.atlassian.jira.util.ErrorCollection;

/**
 * Checks a value typed for a setting; each error goes to the field that holds it.
 */
public interface SettingsValidator {
	String getId();

	/**
	 * Errors are added to the collection rather than thrown; when none is added, the value is
	 * valid.
	 */
	void validate(ErrorCollection _errorCollection, String _fieldId, String _value);
}
