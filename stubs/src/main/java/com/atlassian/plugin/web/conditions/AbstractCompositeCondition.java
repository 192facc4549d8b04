// Stand-in for the host's web fragments: a condition made of conditions.
package com.atlassian.plugin.web.conditions;

import com.atlassian.plugin.web.Condition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractCompositeCondition implements Condition
{
    protected final List<Condition> conditions = new ArrayList<Condition>();

    public void addCondition(Condition condition)
    {
        conditions.add(condition);
    }

    public void init(Map<String, String> params)
    {
    }
}
