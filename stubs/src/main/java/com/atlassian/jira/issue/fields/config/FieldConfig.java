// Stand-in for the host (Jira): the configuration of a custom field in a context (here, one per
// field, for every project and issue type).
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.fields.CustomField;

public interface FieldConfig
{
    Long getId();

    CustomField getCustomField();
}
