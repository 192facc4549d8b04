// Stand-in for the host (Jira): custom fields kept in memory for the launcher's run.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.List;

public class DefaultCustomFieldManager implements CustomFieldManager
{
    private final List<CustomField> customFields = new ArrayList<CustomField>();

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
}
