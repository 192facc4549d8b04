// Stand-in for the host (Jira): a scheduled service: the host creates it by its class name, names
// it, inits it with its properties, and runs it on its schedule.
package com.atlassian.jira.service;

import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.configurable.ObjectConfigurationException;
import com.opensymphony.module.propertyset.PropertySet;

public interface JiraService
{
    void init(PropertySet props) throws ObjectConfigurationException;

    void run();

    void destroy();

    String getName();

    void setName(String name);

    /** The service's properties, as its edit form shows them. */
    ObjectConfiguration getObjectConfiguration() throws ObjectConfigurationException;
}
