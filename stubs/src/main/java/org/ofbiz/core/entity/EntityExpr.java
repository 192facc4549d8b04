// Stand-in for the host's entity engine (OfBiz): a condition on one field, evaluated as the
// database would: "= null" is IS NULL, "<> null" IS NOT NULL, and a null field meets no other test.
package org.ofbiz.core.entity;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelField;

public class EntityExpr extends EntityCondition
{
    private final String lhs;
    private final EntityOperator operator;
    private final Object rhs;

    /**
     * @param rhs the value, held as the field's type (5 and "5" are the same value of a text
     *            field); for IN, a collection of values
     */
    public EntityExpr(String lhs, EntityOperator operator, Object rhs)
    {
        this.lhs = lhs;
        this.operator = operator;
        this.rhs = rhs;
    }

    public String getLhs()
    {
        return lhs;
    }

    @SuppressWarnings("unchecked")
    boolean matches(ModelEntity entity, Map<String, Object> row) throws GenericEntityException
    {
        ModelField field = entity.getField(lhs);
        if (field == null)
        {
            throw new GenericEntityException("\"" + lhs + "\" is not a field of " + entity.getEntityName());
        }
        Object value = row.get(lhs);
        if (operator == EntityOperator.IN)
        {
            if (!(rhs instanceof Collection))
            {
                throw new GenericEntityException("IN on " + lhs + " needs a collection, not " + rhs);
            }
            for (Object item : (Collection<?>) rhs)
            {
                if (value != null && value.equals(toFieldType(field, item)))
                {
                    return true;
                }
            }
            return false;
        }
        Object other = toFieldType(field, rhs);
        if (operator == EntityOperator.EQUALS)
        {
            return Objects.equals(value, other);
        }
        if (operator == EntityOperator.NOT_EQUAL)
        {
            return other == null ? value != null : value != null && !value.equals(other);
        }
        if (operator != EntityOperator.LESS_THAN_EQUAL_TO && operator != EntityOperator.GREATER_THAN_EQUAL_TO)
        {
            throw new GenericEntityException("The operator " + operator + " does not apply to the field " + lhs);
        }
        if (value == null || other == null)
        {
            return false;
        }
        int comparison = ((Comparable<Object>) value).compareTo(other);
        return operator == EntityOperator.LESS_THAN_EQUAL_TO ? comparison <= 0 : comparison >= 0;
    }

    private static Object toFieldType(ModelField field, Object value) throws GenericEntityException
    {
        try
        {
            return GenericValue.toFieldType(field, value);
        }
        catch (IllegalArgumentException e)
        {
            throw new GenericEntityException(e.getMessage(), e);
        }
    }
}
