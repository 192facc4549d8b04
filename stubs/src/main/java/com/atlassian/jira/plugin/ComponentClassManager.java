// Stand-in for the host (Jira): creates a plug-in's class with its components.
package com.atlassian.jira.plugin;

import com.atlassian.plugin.Plugin;

public interface ComponentClassManager
{
    <T> T newInstanceFromPlugin(Class<T> type, Plugin plugin);
}
