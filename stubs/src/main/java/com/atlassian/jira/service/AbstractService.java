// Stand-in for the host (Jira): a service that keeps its name and the property set it was
// initialised with.
package com.atlassian.jira.service;

import com.atlassian.configurable.ObjectConfigurationException;
import com.opensymphony.module.propertyset.PropertySet;

public abstract class AbstractService implements JiraService
{
    private String name;
    private PropertySet properties;

    public void init(PropertySet props) throws ObjectConfigurationException
    {
        properties = props;
    }

    public void destroy()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean hasProperty(String key)
    {
        return properties != null && properties.exists(key);
    }

    public String getProperty(String key)
    {
        return properties == null ? null : properties.getString(key);
    }
}
