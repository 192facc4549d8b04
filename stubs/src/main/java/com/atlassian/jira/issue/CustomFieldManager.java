// Stand-in for the host (Jira): the custom field manager.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

public interface CustomFieldManager
{
    CustomField getCustomFieldObject(Long id);

    List<CustomField> getCustomFieldObjects();

    /** The type of an enabled <customfield-type> module, by its complete key; null if none. */
    CustomFieldType<?, ?> getCustomFieldType(String key);

    /** By its id "customfield_<n>"; null if there is none. */
    default CustomField getCustomFieldObject(String id)
    {
        return id != null && id.matches("customfield_\\d+") ? getCustomFieldObject(Long.valueOf(id.substring("customfield_".length()))) : null;
    }

    /** The first field of that name; null if none. */
    default CustomField getCustomFieldObjectByName(String name)
    {
        return getCustomFieldObjects().stream().filter(field -> field.getName().equals(name)).findFirst().orElse(null);
    }

    /** Creates a field of the type, for every project and issue type. */
    CustomField createCustomField(String fieldName, CustomFieldType<?, ?> fieldType);
}
