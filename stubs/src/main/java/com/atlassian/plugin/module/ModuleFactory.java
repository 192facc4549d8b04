// Stand-in for the host's plug-in framework: creates a module's class for its descriptor.
package com.atlassian.plugin.module;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;

public interface ModuleFactory
{
    <T> T createModule(String className, AbstractModuleDescriptor<T> moduleDescriptor);
}
