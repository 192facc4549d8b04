// Stand-in for the host (Jira): the configurations of the custom fields, by id.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfig;

public interface FieldConfigManager
{
    /** The configuration of the id; null if none. */
    FieldConfig getFieldConfig(Long configId);
}
