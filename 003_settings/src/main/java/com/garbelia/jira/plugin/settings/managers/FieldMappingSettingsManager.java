/*
 * Stores a custom field id as a string property and reads it back as a Long. validate checks that
 * the text parses and names an existing custom field. getCustomField and getCustomFields pass
 * lookups straight to the custom field manager.
 */
package com.garbelia.jira.plugin.settings.managers;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;

import org.jfree.util.Log;

public class FieldMappingSettingsManager extends ASettingsManager<Long> {

	protected final CustomFieldManager customFieldManager;

	public FieldMappingSettingsManager(SettingsProviderDirectory _providerDirectory, CustomFieldManager _customFieldManager) {
		super(_providerDirectory);
		customFieldManager = _customFieldManager;
	}

	/**
	 * Null or "" is accepted with no error, which leaves the mapping empty. Text that is not a
	 * number, e.g. "abc", adds the parse exception's message and skips the lookup because value
	 * stays null. A valid number such as "10100" must resolve to a custom field, or else an error
	 * is added.
	 */
	@Override
	public void validate(ErrorCollection _errorCollection, String _fieldId, String _value) {
		Long value = null;
		if (_value != null && !_value.equals("")) {
			try {
				value = Long.valueOf(_value);
			} catch (NumberFormatException nfe) {
				_errorCollection.addError(_fieldId, nfe.getLocalizedMessage());
			}
		}
		if (value != null) {
			CustomField customField = customFieldManager.getCustomFieldObject(value);
			if (customField == null) {
				_errorCollection.addError(_fieldId, "Unknown customfield ...");
			}
		}
	}
	
	@Override
	public String getResourceEdit() {
		return "com/garbelia/jira/settings/managers/edit/editFieldMappingSetting.vm";
	}
	
	@Override
	public String getResourceView() {
		return "com/garbelia/jira/settings/managers/view/viewFieldMappingSetting.vm";
	}
	
	/**
	 * Long.valueOf throws NumberFormatException for null too, so an unset key or a non-numeric
	 * stored string is logged and yields null rather than failing.
	 */
	@Override
	public Long getValue(String _key) {
		Long value = null;
		try {
			value = Long.valueOf(getApplicationProperties().getString(_key));
		} catch (NumberFormatException nfe) {
			Log.error(nfe.getLocalizedMessage() + ", key :" + _key);
		}
		return value;
	}
	
	/**
	 * Stores the string exactly as given; getValue parses it back to a Long on each read.
	 */
	@Override
	public void setValue(String _key, String _value) {
		getApplicationProperties().setString(_key, _value);
	}
	
	public CustomField getCustomField( Long _idAsLong) {
		final CustomField customField = customFieldManager.getCustomFieldObject(_idAsLong);
		return customField;
	}

	public List<CustomField> getCustomFields() {
		return customFieldManager.getCustomFieldObjects();
	}
}
