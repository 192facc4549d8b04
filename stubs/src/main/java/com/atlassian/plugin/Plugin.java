// Stand-in for the host's plug-in framework: a loaded plug-in.
package com.atlassian.plugin;

import java.util.Collection;

public interface Plugin
{
    String getKey();

    String getName();

    ClassLoader getClassLoader();

    Collection<ModuleDescriptor<?>> getModuleDescriptors();

    ModuleDescriptor<?> getModuleDescriptor(String key);
}
