// Stand-in for the host's entity engine (OfBiz): the values of a row of an entity, each field
// checked against the entity's model and held as the field's type, as a database row reads back.
package org.ofbiz.core.entity;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelField;
import org.ofbiz.core.entity.model.ModelKeyMap;
import org.ofbiz.core.entity.model.ModelRelation;

public class GenericValue
{
    private final GenericDelegator delegator;
    private final ModelEntity modelEntity;
    private final Map<String, Object> fields = new HashMap<String, Object>();

    GenericValue(GenericDelegator delegator, ModelEntity modelEntity, Map<String, ?> fields)
    {
        this.delegator = delegator;
        this.modelEntity = modelEntity;
        if (fields != null)
        {
            for (Map.Entry<String, ?> field : fields.entrySet())
            {
                set(field.getKey(), field.getValue());
            }
        }
    }

    public String getEntityName()
    {
        return modelEntity.getEntityName();
    }

    /**
     * @throws IllegalArgumentException when the entity has no such field
     */
    public Object get(String name)
    {
        modelField(name);
        return fields.get(name);
    }

    public String getString(String name)
    {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name)
    {
        return (Long) get(name);
    }

    public Timestamp getTimestamp(String name)
    {
        return (Timestamp) get(name);
    }

    /**
     * Whether the field holds a value, even null: a found value holds every field of its entity,
     * a made one those set.
     */
    public boolean containsKey(Object name)
    {
        return fields.containsKey(name);
    }

    public Map<String, Object> getAllFields()
    {
        return new HashMap<String, Object>(fields);
    }

    /**
     * Sets the field, as its type: a numeric field holds a Long, a text one a String...
     *
     * @throws IllegalArgumentException when the entity has no such field or the value does not
     *                                  convert to its type
     */
    public void set(String name, Object value)
    {
        fields.put(name, toFieldType(modelField(name), value));
    }

    /**
     * Writes the value as a new row.
     */
    public void create() throws GenericEntityException
    {
        delegator.create(this);
    }

    /**
     * Writes the fields held to the row of the same primary key.
     */
    public void store() throws GenericEntityException
    {
        delegator.store(this);
    }

    /**
     * Removes the row of the same primary key.
     */
    public void remove() throws GenericEntityException
    {
        delegator.removeValue(this);
    }

    /**
     * @param relationName the relation's title followed by the related entity's name
     */
    public List<GenericValue> getRelated(String relationName) throws GenericEntityException
    {
        return getRelatedByAnd(relationName, null);
    }

    /**
     * The related values whose fields also have the given values.
     */
    public List<GenericValue> getRelatedByAnd(String relationName, Map<String, ?> byAndFields) throws GenericEntityException
    {
        ModelRelation relation = modelEntity.getRelation(relationName);
        if (relation == null)
        {
            throw new GenericEntityException("Could not find relation for relationName: " + relationName + " for entity " + getEntityName());
        }
        Map<String, Object> relatedFields = new HashMap<String, Object>();
        if (byAndFields != null)
        {
            relatedFields.putAll(byAndFields);
        }
        for (ModelKeyMap keyMap : relation.getKeyMaps())
        {
            relatedFields.put(keyMap.getRelFieldName(), get(keyMap.getFieldName()));
        }
        return delegator.findByAnd(relation.getRelEntityName(), relatedFields);
    }

    @Override
    public String toString()
    {
        return getEntityName() + fields;
    }

    /**
     * The fields held, to be read only.
     */
    Map<String, Object> getFields()
    {
        return fields;
    }

    /**
     * The value as the field's type: numeric and integer fields hold a Long, date-time ones a
     * Timestamp, floating-point ones a Double, the others a String.
     *
     * @throws IllegalArgumentException when the value does not convert
     */
    static Object toFieldType(ModelField field, Object value)
    {
        String type = field.getType();
        if (value == null || type == null)
        {
            return value;
        }
        if (type.equals("numeric") || type.equals("integer"))
        {
            return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(text(field, value).trim());
        }
        if (type.equals("floating-point"))
        {
            return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(text(field, value).trim());
        }
        if (type.equals("date-time"))
        {
            if (value instanceof Timestamp)
            {
                return value;
            }
            return value instanceof Date ? new Timestamp(((Date) value).getTime()) : Timestamp.valueOf(text(field, value).trim());
        }
        return value instanceof Number ? value.toString() : text(field, value);
    }

    private static String text(ModelField field, Object value)
    {
        if (!(value instanceof String))
        {
            throw new IllegalArgumentException("The field " + field.getName() + " (" + field.getType() + ") cannot hold " + value.getClass().getName() + " " + value);
        }
        return (String) value;
    }

    private ModelField modelField(String name)
    {
        ModelField field = modelEntity.getField(name);
        if (field == null)
        {
            throw new IllegalArgumentException("\"" + name + "\" is not a field of " + getEntityName());
        }
        return field;
    }
}
