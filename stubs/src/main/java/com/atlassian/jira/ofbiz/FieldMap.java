// Stand-in for the host (Jira): a map of entity field values.
package com.atlassian.jira.ofbiz;

import java.util.HashMap;

public class FieldMap extends HashMap<String, Object>
{
    public static FieldMap build(String name, Object value)
    {
        FieldMap fields = new FieldMap();
        fields.put(name, value);
        return fields;
    }
}
