// Stand-in for the host (Jira): the configurations of the custom fields, found among the fields of
// the custom field manager (each has one configuration here).
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;

public class DefaultFieldConfigManager implements FieldConfigManager
{
    private final CustomFieldManager customFieldManager;

    public DefaultFieldConfigManager(CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    public FieldConfig getFieldConfig(Long configId)
    {
        for (CustomField customField : customFieldManager.getCustomFieldObjects())
        {
            FieldConfig config = customField.getRelevantConfig(null);
            if (config.getId().equals(configId))
            {
                return config;
            }
        }
        return null;
    }
}
