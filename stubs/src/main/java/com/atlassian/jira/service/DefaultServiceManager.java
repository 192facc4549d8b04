// Stand-in for the host (Jira): the scheduled services, in memory. A service's class is loaded and
// created with the host's components; its parameters become its property set (the first value of
// each). No timer runs them: the host's scheduler is whoever calls run() on a service's container.
package com.atlassian.jira.service;

import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultServiceManager implements ServiceManager
{
    private final ComponentClassManager componentClassManager;
    private final Map<String, Container> services = new ConcurrentHashMap<String, Container>();

    public DefaultServiceManager(ComponentClassManager componentClassManager)
    {
        this.componentClassManager = componentClassManager;
    }

    public JiraServiceContainer addService(String name, String className, String cronExpression, Map<String, String[]> params) throws Exception
    {
        if (services.containsKey(name))
        {
            throw new IllegalArgumentException("A service is named " + name + " already");
        }
        JiraService service = (JiraService) componentClassManager.newInstanceFromPlugin(componentClassManager.loadClass(className), null);
        service.setName(name);
        service.init(properties(params));
        Container container = new Container(service, cronExpression);
        services.put(name, container);
        return container;
    }

    public void editServiceByName(String name, String cronExpression, Map<String, String[]> params) throws Exception
    {
        Container container = services.get(name);
        if (container == null)
        {
            throw new IllegalArgumentException("No service is named " + name);
        }
        container.cronExpression = cronExpression;
        container.service.init(properties(params));
    }

    public JiraServiceContainer getServiceWithName(String name)
    {
        return services.get(name);
    }

    private static PropertySet properties(Map<String, String[]> params)
    {
        MemoryPropertySet properties = new MemoryPropertySet();
        properties.init(new HashMap<Object, Object>(), new HashMap<Object, Object>());
        for (Map.Entry<String, String[]> param : params.entrySet())
        {
            if (param.getValue() != null && param.getValue().length > 0)
            {
                properties.setString(param.getKey(), param.getValue()[0]);
            }
        }
        return properties;
    }

    private static class Container implements JiraServiceContainer
    {
        private final JiraService service;
        /** The schedule, kept: no timer runs it here. */
        private volatile String cronExpression;

        Container(JiraService service, String cronExpression)
        {
            this.service = service;
            this.cronExpression = cronExpression;
        }

        public String getName()
        {
            return service.getName();
        }

        public synchronized void run()
        {
            service.run();
        }

        public ObjectConfiguration getObjectConfiguration()
        {
            return service.getObjectConfiguration();
        }
    }
}
