// Stand-in for the host (Jira): helpers on the entity engine's values.
package com.atlassian.core.ofbiz.util;

import com.atlassian.core.ofbiz.CoreFactory;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.entity.model.ModelEntity;

public class EntityUtils
{
    /**
     * Writes a new row; when the entity has an "id" field left null, the next id of the entity's
     * sequence is given.
     *
     * @throws IllegalArgumentException when the entity is unknown, or a field is not one of it
     */
    public static GenericValue createValue(String entityName, Map<String, Object> fields) throws GenericEntityException
    {
        return createValue(CoreFactory.getGenericDelegator(), entityName, fields);
    }

    /** As {@link #createValue(String, Map)}, with the given delegator (the stand-in's OfBizDelegator writes through it). */
    public static GenericValue createValue(GenericDelegator delegator, String entityName, Map<String, Object> fields) throws GenericEntityException
    {
        Map<String, Object> values = fields == null ? new HashMap<String, Object>() : new HashMap<String, Object>(fields);
        ModelEntity entity = delegator.getModelReader().getModelEntity(entityName);
        if (entity != null && entity.getField("id") != null && values.get("id") == null)
        {
            values.put("id", delegator.getNextSeqId(entityName));
        }
        GenericValue value = delegator.makeValue(entityName, values);
        value.create();
        return value;
    }
}
