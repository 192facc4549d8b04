package fr.garbelia.jira.alkpf.factory.screens;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.jira.alkpf.factory.fields.FieldDescriptor;

/**
 * Describes the fields of a model's screens: a custom field is named by its name, a system field by
 * its id.
 */
public class ScreenFactory {

    public static final String DEFAULT_TAB_NAME = "Field Tab";
    /**
     * The operations a field descriptor is given when a caller wants all of them.
     */
    public static final String[] ALL_OPERATIONS = { "create", "edit", "view" };

    private final CustomFieldManager customFieldManager;

    public ScreenFactory(CustomFieldManager _customFieldManager) {
        this.customFieldManager = _customFieldManager;
    }

    /** The field of that name on the tab; a name that is no custom field's is taken as a system field id. */
    public FieldDescriptor getFieldDescriptor(String _fieldName, String _tabName, String[] _operations) {
        // A name that matches no custom field is passed on unchanged and is taken as a system
        // field id.
        CustomField customField = customFieldManager.getCustomFieldObjectByName(_fieldName);
        return new FieldDescriptor(customField == null ? _fieldName : customField.getId(), _tabName, _operations);
    }
}
