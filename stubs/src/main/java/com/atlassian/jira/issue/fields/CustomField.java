// Stand-in for the host (Jira): a custom field.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface CustomField extends NavigableField
{
    String getId();

    Long getIdAsLong();

    String getName();

    CustomFieldType getCustomFieldType();

    /** The value of the field on the issue, as its type gives it. */
    Object getValue(Issue issue);

    /** The configuration of the field that applies to the issue. */
    FieldConfig getRelevantConfig(Issue issue);

    /** The i18n key of the name: the name itself here. */
    default String getNameKey()
    {
        return getName();
    }
}
