// Stand-in for the host's entity engine (OfBiz): a field of an entity and the field of a related
// entity that holds the same value.
package org.ofbiz.core.entity.model;

public class ModelKeyMap
{
    private final String fieldName;
    private final String relFieldName;

    public ModelKeyMap(String fieldName, String relFieldName)
    {
        this.fieldName = fieldName;
        this.relFieldName = relFieldName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getRelFieldName()
    {
        return relFieldName;
    }
}
