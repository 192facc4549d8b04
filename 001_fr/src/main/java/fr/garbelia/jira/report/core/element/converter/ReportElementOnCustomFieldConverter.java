/*
 * Contract for two-way conversion: read an issue's custom field value as a string key, then turn
 * such a key back into text to show, with the GroupDataKey passed along.
 */
package fr.garbelia.jira.report.core.element.converter;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.jira.report.core.GroupDataKey;

public interface ReportElementOnCustomFieldConverter {

	public String getValueFromCustomfieldObject(CustomField _cf, Issue _issue);

	public String getStringFromValue(GroupDataKey _groupDataKey,String _value);
}
