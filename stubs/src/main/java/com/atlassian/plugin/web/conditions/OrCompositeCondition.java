// Stand-in for the host's web fragments: holds when one of its conditions holds.
package com.atlassian.plugin.web.conditions;

import com.atlassian.plugin.web.Condition;

import java.util.Map;

public class OrCompositeCondition extends AbstractCompositeCondition
{
    public boolean shouldDisplay(Map<String, Object> context)
    {
        for (Condition condition : conditions)
        {
            if (condition.shouldDisplay(context))
            {
                return true;
            }
        }
        return false;
    }
}
