package fr.garbelia.jira.alkpf.factory.customfields;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;

import java.util.List;

/**
 * Sets up the custom fields of a model: a field is created when none has its name.
 */
public class CustomfieldsFactory {

    private final CustomFieldManager customFieldManager;

    public CustomfieldsFactory(CustomFieldManager _customFieldManager) {
        this.customFieldManager = _customFieldManager;
    }

    /**
     * Creates the field of that name and type (its complete key); the context ("global"), searcher
     * and restrictions (projects, issue types: none for every one) are those of the field for every
     * project and issue type.
     */
    public void addCustomFields(String _name, String _context, String _description, String _typeKey, String _searcherKey, List _projects,
        List _issueTypes) throws FactoryException {
        // A field of that name is kept whatever its type, so running again creates no duplicate.
        if (customFieldManager.getCustomFieldObjectByName(_name) != null) {
            return;
        }
        CustomFieldType<?, ?> type = customFieldManager.getCustomFieldType(_typeKey);
        // An unknown type key throws before anything is created.
        if (type == null) {
            throw new FactoryException("No custom field type [" + _typeKey + "] for the field [" + _name + "]");
        }
        customFieldManager.createCustomField(_name, type);
    }

    /** The fields created are in use at once: nothing is cached here to reload. */
    public void refresh() {
    }
}
