// Stand-in for the host (Jira): each user's property set, in memory (OpenSymphony's
// MemoryPropertySet).
package com.atlassian.jira.user;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserPropertyManager
{
    private final Map<String, PropertySet> propertySets = new ConcurrentHashMap<String, PropertySet>();

    public PropertySet getPropertySet(ApplicationUser user)
    {
        return propertySets.computeIfAbsent(user.getKey(), key -> PropertySetManager.getInstance("memory", null));
    }
}
