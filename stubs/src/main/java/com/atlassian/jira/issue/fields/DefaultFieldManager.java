// Stand-in for the host (Jira): the fields: the system fields of the issue stand-in (all searchable
// here), and the custom fields of the custom field manager.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.CustomFieldManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class DefaultFieldManager implements FieldManager
{
    /**
     * A fixed list of twelve in this stub, unlike Jira, whose system fields also include others
     * such as components, labels and fix versions.
     */
    private static final String[][] SYSTEM_FIELDS = { { "project", "Project" }, { "issuetype", "Issue Type" }, { "status", "Status" },
            { "priority", "Priority" }, { "resolution", "Resolution" }, { "summary", "Summary" }, { "description", "Description" },
            { "assignee", "Assignee" }, { "reporter", "Reporter" }, { "created", "Created" }, { "updated", "Updated" }, { "duedate", "Due Date" } };

    private final CustomFieldManager customFieldManager;
    private final Set<Field> systemFields = new LinkedHashSet<Field>();

    public DefaultFieldManager(CustomFieldManager customFieldManager)
    {
        this.customFieldManager = customFieldManager;
        for (String[] field : SYSTEM_FIELDS)
        {
            systemFields.add(new SystemField(field[0], field[1]));
        }
    }

    public Set<Field> getSystemSearchableFields()
    {
        return new LinkedHashSet<Field>(systemFields);
    }

    public Field getField(String id)
    {
        for (Field field : systemFields)
        {
            if (field.getId().equals(id))
            {
                return field;
            }
        }
        return customFieldManager.getCustomFieldObject(id);
    }

    public static class SystemField implements Field
    {
        private final String id;
        private final String name;

        SystemField(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }
    }
}
