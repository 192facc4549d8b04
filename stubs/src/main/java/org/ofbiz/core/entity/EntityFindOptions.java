// Stand-in for the host's entity engine (OfBiz): options of a find.
package org.ofbiz.core.entity;

public class EntityFindOptions
{
    private boolean distinct;

    public void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    boolean isDistinct()
    {
        return distinct;
    }
}
