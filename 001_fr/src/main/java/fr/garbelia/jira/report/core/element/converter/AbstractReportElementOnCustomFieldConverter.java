/*
 * Base for the custom field converters: it keeps the field type given at construction in the
 * protected cft field, which subclasses use for their conversions.
 */
package fr.garbelia.jira.report.core.element.converter;

import com.atlassian.jira.issue.customfields.CustomFieldType;

public abstract class AbstractReportElementOnCustomFieldConverter implements ReportElementOnCustomFieldConverter {

	protected CustomFieldType cft;
	
	public AbstractReportElementOnCustomFieldConverter(CustomFieldType _cft) {
		this.cft = _cft;
	}

}
