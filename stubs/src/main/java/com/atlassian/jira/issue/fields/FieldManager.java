// Stand-in for the host (Jira): the fields (taken by the host's worklog actions).
package com.atlassian.jira.issue.fields;

public interface FieldManager
{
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
