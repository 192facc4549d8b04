// Stand-in for the host's plug-in framework: the installed plug-ins and their modules.
package com.atlassian.plugin;

import java.util.Collection;

public interface PluginAccessor
{
    Collection<Plugin> getPlugins();

    Plugin getPlugin(String key);

    ModuleDescriptor<?> getPluginModule(String completeKey);

    ModuleDescriptor<?> getEnabledPluginModule(String completeKey);

    boolean isPluginModuleEnabled(String completeKey);
}
