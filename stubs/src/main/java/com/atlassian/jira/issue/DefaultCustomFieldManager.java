// Stand-in for the host (Jira): custom fields kept in memory for the launcher's run (the data file
// has none: they are created on request, of the types of the enabled <customfield-type> modules).
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.CustomFieldImpl;
import com.atlassian.jira.plugin.customfield.CustomFieldTypeModuleDescriptor;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultCustomFieldManager implements CustomFieldManager
{
    private static final long FIRST_ID = 10000;

    private final PluginAccessor pluginAccessor;
    private final List<CustomField> customFields = new CopyOnWriteArrayList<CustomField>();

    public DefaultCustomFieldManager(PluginAccessor pluginAccessor)
    {
        this.pluginAccessor = pluginAccessor;
    }

    public CustomField getCustomFieldObject(Long id)
    {
        for (CustomField customField : customFields)
        {
            if (customField.getIdAsLong().equals(id))
            {
                return customField;
            }
        }
        return null;
    }

    public List<CustomField> getCustomFieldObjects()
    {
        return new ArrayList<CustomField>(customFields);
    }

    public void addCustomField(CustomField customField)
    {
        customFields.add(customField);
    }

    public CustomFieldType<?, ?> getCustomFieldType(String key)
    {
        ModuleDescriptor<?> descriptor = key == null ? null : pluginAccessor.getEnabledPluginModule(key);
        return descriptor instanceof CustomFieldTypeModuleDescriptor ? ((CustomFieldTypeModuleDescriptor) descriptor).getModule() : null;
    }

    /** Creates a field of the type, with the next free id (from 10000). */
    public synchronized CustomField createCustomField(String fieldName, CustomFieldType<?, ?> fieldType)
    {
        long id = FIRST_ID;
        for (CustomField customField : customFields)
        {
            id = Math.max(id, customField.getIdAsLong() + 1);
        }
        CustomField customField = new CustomFieldImpl(id, fieldName, fieldType);
        customFields.add(customField);
        return customField;
    }
}
