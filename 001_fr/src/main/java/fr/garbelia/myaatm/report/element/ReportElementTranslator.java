/*
 * Contract for pluggable converters between a custom field's stored value and a string used in
 * reports. Each implementation is tied to a module descriptor, which supplies its key and the
 * custom field type key it handles.
 */
package fr.garbelia.myaatm.report.element;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.myaatm.report.element.descriptor.ReportElementTranslatorModuleDescriptor;

import java.util.Map;

public interface ReportElementTranslator {

	/**
	 * @return the key of the translator
	 */
	public abstract String getKey();

	public String getStringFromValue(
			final CustomFieldType _cfType, 
			final CustomField _cf, 
			final Object _value,
			final Map<String, Object> _context);

	/**
	 * Reads the value of the given field from the issue, as a string.
	 */
	public String getValueFromCustomfieldObject(CustomField _cf, Issue _issue);

	public abstract void setDescriptor(ReportElementTranslatorModuleDescriptor _descriptor);

	public abstract ReportElementTranslatorModuleDescriptor getDescriptor();
	
	public String getCustomFieldTypeKey();
	
}
