// Stand-in for the host's entity engine (OfBiz): a condition on the rows of an entity.
package org.ofbiz.core.entity;

import java.util.Map;

import org.ofbiz.core.entity.model.ModelEntity;

public abstract class EntityCondition
{
    /**
     * Whether a row of the entity (its field values, by field name) meets the condition.
     */
    abstract boolean matches(ModelEntity entity, Map<String, Object> row) throws GenericEntityException;
}
