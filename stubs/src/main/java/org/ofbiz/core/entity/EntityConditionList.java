// Stand-in for the host's entity engine (OfBiz): conditions joined by AND or OR.
package org.ofbiz.core.entity;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.model.ModelEntity;

/**
 * Evaluated in memory, row by row, where OfBiz renders SQL; stops at the first deciding condition.
 */
public class EntityConditionList extends EntityCondition
{
    private final List<? extends EntityCondition> conditions;
    private final EntityOperator operator;

    public EntityConditionList(List<? extends EntityCondition> conditions, EntityOperator operator)
    {
        this.conditions = conditions;
        this.operator = operator;
    }

    boolean matches(ModelEntity entity, Map<String, Object> row) throws GenericEntityException
    {
        if (operator != EntityOperator.AND && operator != EntityOperator.OR)
        {
            throw new GenericEntityException("Conditions are joined by AND or OR, not by " + operator);
        }
        for (EntityCondition condition : conditions)
        {
            if (condition.matches(entity, row) == (operator == EntityOperator.OR))
            {
                return operator == EntityOperator.OR;
            }
        }
        return operator == EntityOperator.AND;
    }
}
