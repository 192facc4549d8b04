// Stand-in for the host's entity engine (OfBiz): the operators of conditions.
package org.ofbiz.core.entity;

/**
 * Only seven operators exist here; OfBiz also defines others such as LESS_THAN and LIKE.
 */
public class EntityOperator
{
    public static final EntityOperator EQUALS = new EntityOperator("=");
    public static final EntityOperator NOT_EQUAL = new EntityOperator("<>");
    public static final EntityOperator LESS_THAN_EQUAL_TO = new EntityOperator("<=");
    public static final EntityOperator GREATER_THAN_EQUAL_TO = new EntityOperator(">=");
    public static final EntityOperator IN = new EntityOperator("IN");
    public static final EntityOperator AND = new EntityOperator("AND");
    public static final EntityOperator OR = new EntityOperator("OR");

    private final String code;

    private EntityOperator(String code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
