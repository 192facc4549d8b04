// Stand-in for the host (Jira): the manager of the host's scheduled services.
package com.atlassian.jira.service;

import java.util.Map;

public interface ServiceManager
{
    /** Creates the service of this class, inits it with the parameters (key: values) and keeps it under its name. */
    JiraServiceContainer addService(String name, String className, String cronExpression, Map<String, String[]> params) throws Exception;

    /** Gives the service its new schedule and inits it again with the parameters. */
    void editServiceByName(String name, String cronExpression, Map<String, String[]> params) throws Exception;

    /** The service of this name, or null. */
    JiraServiceContainer getServiceWithName(String name);
}
