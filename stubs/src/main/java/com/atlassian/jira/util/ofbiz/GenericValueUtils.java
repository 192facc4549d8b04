// Stand-in for the host (Jira): helpers on entity values.
package com.atlassian.jira.util.ofbiz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public class GenericValueUtils
{
    /**
     * The "id" field of each value, in the order of the values.
     */
    public static List<Long> transformToLongIdsList(Collection<GenericValue> values)
    {
        List<Long> ids = new ArrayList<Long>(values.size());
        for (GenericValue value : values)
        {
            ids.add(value.getLong("id"));
        }
        return ids;
    }
}
