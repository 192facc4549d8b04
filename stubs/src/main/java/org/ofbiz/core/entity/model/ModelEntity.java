// Stand-in for the host's entity engine (OfBiz): an entity definition.
package org.ofbiz.core.entity.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity definition that ModelReader fills in; unlike the engine's class, which returns its
 * table name from getTableName, this stub stores the table name and never hands it back.
 */
public class ModelEntity
{
    private String entityName;
    private String tableName;
    private final List<ModelField> fields = new ArrayList<ModelField>();
    private final List<String> pkFieldNames = new ArrayList<String>();
    private final List<ModelRelation> relations = new ArrayList<ModelRelation>();

    public String getEntityName()
    {
        return entityName;
    }

    public void setEntityName(String entityName)
    {
        this.entityName = entityName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public void addField(ModelField field)
    {
        fields.add(field);
    }

    public List<ModelField> getFields()
    {
        return fields;
    }

    public ModelField getField(String name)
    {
        return fields.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
    }

    public List<String> getPkFieldNames()
    {
        return pkFieldNames;
    }

    public void addRelation(ModelRelation relation)
    {
        relations.add(relation);
    }

    /**
     * @return the relation named by its title followed by the related entity's name, or null.
     */
    public ModelRelation getRelation(String relationName)
    {
        return relations.stream().filter(r -> (r.getTitle() + r.getRelEntityName()).equals(relationName)).findFirst().orElse(null);
    }
}
