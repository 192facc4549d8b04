// Stand-in for the host (Jira): the manager of the configured listeners (their configuration is
// the entity engine's ListenerConfig rows).
package com.atlassian.jira.event;

public interface ListenerManager
{
    void refresh();
}
