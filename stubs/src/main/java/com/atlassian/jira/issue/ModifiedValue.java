// Stand-in for the host (Jira): the old and new value of a field changed on a transition.
package com.atlassian.jira.issue;

public class ModifiedValue<V>
{
    private final V oldValue;
    private final V newValue;

    public ModifiedValue(V oldValue, V newValue)
    {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public V getOldValue()
    {
        return oldValue;
    }

    public V getNewValue()
    {
        return newValue;
    }
}
