// Stand-in for the host (Jira): the generic configuration store, in memory for the launcher's run.
package com.atlassian.jira.issue.customfields.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultGenericConfigManager implements GenericConfigManager
{
    /**
     * Memory only, lost when the run ends; Jira persists these.
     */
    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

    public void update(String dataType, String key, Object obj)
    {
        if (obj == null)
        {
            objects.remove(dataType + "\n" + key);
        }
        else
        {
            objects.put(dataType + "\n" + key, obj);
        }
    }

    public Object retrieve(String dataType, String key)
    {
        return objects.get(dataType + "\n" + key);
    }
}
