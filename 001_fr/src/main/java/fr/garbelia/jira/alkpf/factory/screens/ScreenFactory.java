package fr.garbelia.jira.alkpf.factory.screens;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.jira.alkpf.factory.fields.FieldDescriptor;

/**
 * Describes the fields of a model's screens: a custom field is named by its name, a system field by
 * its id.
 */
public class ScreenFactory
{
    public static final String DEFAULT_TAB_NAME = "Field Tab";
    public static final String[] ALL_OPERATIONS = { "create", "edit", "view" };

    private final CustomFieldManager customFieldManager;

    public ScreenFactory(CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    /** The field of that name on the tab; a name that is no custom field's is taken as a system field id. */
    public FieldDescriptor getFieldDescriptor(String fieldName, String tabName, String[] operations)
    {
        CustomField customField = customFieldManager.getCustomFieldObjectByName(fieldName);
        return new FieldDescriptor(customField == null ? fieldName : customField.getId(), tabName, operations);
    }
}
