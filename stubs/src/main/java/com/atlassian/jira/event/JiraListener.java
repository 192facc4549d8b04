// Stand-in for the host (Jira): a listener configured in the host (a ListenerConfig row), created by the listener manager.
package com.atlassian.jira.event;

public interface JiraListener
{
    boolean isInternal();
}
