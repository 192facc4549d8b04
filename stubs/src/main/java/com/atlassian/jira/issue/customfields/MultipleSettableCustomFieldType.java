// Stand-in for the host (Jira): a custom field type whose values are chosen among the options of
// the field's configuration.
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface MultipleSettableCustomFieldType<T, S> extends CustomFieldType<T, S>
{
    /** The options of that configuration (the context node is not rebuilt: any value). */
    Options getOptions(FieldConfig fieldConfig, Object jiraContextNode);
}
