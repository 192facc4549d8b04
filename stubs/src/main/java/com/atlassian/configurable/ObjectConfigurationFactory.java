// Stand-in for the host (Jira): loads object configurations and hands them out by id.
package com.atlassian.configurable;

import java.util.Map;

public interface ObjectConfigurationFactory
{
    boolean hasObjectConfiguration(String id);

    void loadObjectConfiguration(String xmlFile, String id, ClassLoader classLoader) throws ObjectConfigurationException;

    @SuppressWarnings("rawtypes")
    ObjectConfiguration getObjectConfiguration(String id, Map params) throws ObjectConfigurationException;
}
