// Stand-in for the host (Jira): the fields (taken by the host's worklog actions).
package com.atlassian.jira.issue.fields;

import java.util.Set;

public interface FieldManager
{
    /** The system fields that issues can be searched by. */
    Set<Field> getSystemSearchableFields();

    /** The system or custom field of the id; null if none. */
    Field getField(String id);

    /** The system field of that id, as a column of issue lists (its name: the id). */
    default NavigableField getNavigableField(String id)
    {
        return new NavigableField()
        {
            public String getId() { return id; }
            public String getName() { return id; }
        };
    }
}
