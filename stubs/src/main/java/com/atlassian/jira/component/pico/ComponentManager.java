// Stand-in for the host (Jira): creates a class with the host's components (constructor injection
// by the host's container), a new instance on each call.
package com.atlassian.jira.component.pico;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.ComponentClassManager;

import java.util.Collection;

public class ComponentManager
{
    private static final ComponentManager INSTANCE = new ComponentManager();

    public static ComponentManager getInstance()
    {
        return INSTANCE;
    }

    /** The callers give no extra components; the host's components are those injected. */
    public <T> T loadComponent(Class<T> componentClass, Collection<?> extraComponents)
    {
        // Ignores extraComponents, which Jira also injects.
        return ComponentAccessor.getComponentClassManager().newInstanceFromPlugin(componentClass, null);
    }
}
