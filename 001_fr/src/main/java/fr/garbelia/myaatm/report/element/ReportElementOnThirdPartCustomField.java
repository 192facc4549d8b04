/*
 * Report element for a custom field whose values are read and turned into display text by a
 * pluggable ReportElementTranslator, not by the element itself. Values are handled as strings.
 * Both conversions pass the element's own custom field to the translator.
 */
package fr.garbelia.myaatm.report.element;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.jira.report.core.GroupDataKey;
import fr.garbelia.jira.report.core.element.AbstractReportElementOnCustomField;
import fr.garbelia.logger.Logger;

public class ReportElementOnThirdPartCustomField
	extends AbstractReportElementOnCustomField {

	private final Logger log = Logger.getLogger(ReportElementOnThirdPartCustomField.class);
	
	/**
	 * Shared by all instances and fetched once, when the class is initialised.
	 */
	protected static CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
	
	protected ReportElementTranslator reportElementTranslator;
	
	public ReportElementOnThirdPartCustomField(
			final CustomField _customField, 
			final ReportElementTranslator _reportElementTranslator) {
		
		super(_customField, String.class);
		reportElementTranslator = _reportElementTranslator;
	}
	
	@Override
	public String getStringFromValue(final GroupDataKey _groupDataKey, final String _value) {
		CustomField cf = getCustomField();
		return reportElementTranslator.getStringFromValue(
				cf.getCustomFieldType(), 
				cf, 
				_value, 
				_groupDataKey.getContext());
	}

	@Override
	public String getValueFromCustomfieldObject(final CustomField _cf, final Issue _issue) {
		// The _cf argument is ignored; the field given at construction is used instead.
		CustomField cf = getCustomField();
		return reportElementTranslator.getValueFromCustomfieldObject(cf, _issue);
	}
}
