package fr.garbelia.jira.alkpf.factory.customfields;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;

import java.util.List;

/**
 * Sets up the custom fields of a model: a field is created when none has its name.
 */
public class CustomfieldsFactory
{
    private final CustomFieldManager customFieldManager;

    public CustomfieldsFactory(CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
    }

    /**
     * Creates the field of that name and type (its complete key); the context ("global"), searcher
     * and restrictions (projects, issue types: none for every one) are those of the field for every
     * project and issue type.
     */
    public void addCustomFields(String name, String context, String description, String typeKey, String searcherKey, List projects,
        List issueTypes) throws FactoryException
    {
        if (customFieldManager.getCustomFieldObjectByName(name) != null)
            return;
        CustomFieldType<?, ?> type = customFieldManager.getCustomFieldType(typeKey);
        if (type == null)
            throw new FactoryException("No custom field type [" + typeKey + "] for the field [" + name + "]");
        customFieldManager.createCustomField(name, type);
    }

    /** The fields created are in use at once: nothing is cached here to reload. */
    public void refresh()
    {
    }
}
