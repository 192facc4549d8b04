// Stand-in for the host (Jira): loads a plug-in's class, and creates it with its components.
package com.atlassian.jira.plugin;

import com.atlassian.plugin.Plugin;

public interface ComponentClassManager
{
    <T> T newInstanceFromPlugin(Class<T> type, Plugin plugin);

    /** A class of the host or of the plug-in. */
    Class<?> loadClass(String className) throws ClassNotFoundException;
}
