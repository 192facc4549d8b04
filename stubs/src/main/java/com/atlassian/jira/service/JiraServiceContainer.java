// Stand-in for the host (Jira): a service as the host holds it: by its name, run by the host's
// scheduler (run() is one run of the service).
package com.atlassian.jira.service;

import com.atlassian.configurable.ObjectConfiguration;

public interface JiraServiceContainer
{
    String getName();

    void run();

    ObjectConfiguration getObjectConfiguration();
}
