// Stand-in for the host (Jira): custom fields kept in memory for the launcher's run (the data file
// has none: they are created on request, of the types of the enabled <customfield-type> modules and
// of the host's date time picker and text field types).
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

    /** The host's own types that the plug-in names (date time picker, text field). */
    private static final java.util.Map<String, CustomFieldType<?, ?>> SYSTEM_TYPES = java.util.Map.of(
            "com.atlassian.jira.plugin.system.customfieldtypes:datetime", new com.atlassian.jira.issue.customfields.impl.DateTimeCFType(),
            "com.atlassian.jira.plugin.system.customfieldtypes:textfield", new com.atlassian.jira.issue.customfields.impl.TextCFType());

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

    public CustomFieldType<?, ?> getCustomFieldType(String key)
    {
        // Only two system types in this stub; Jira knows all of its own.
        if (SYSTEM_TYPES.containsKey(key))
        {
            return SYSTEM_TYPES.get(key);
        }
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
