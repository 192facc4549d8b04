// Stand-in for the host's plug-in framework: selects module descriptors.
package com.atlassian.plugin.predicate;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleDescriptorPredicate<T>
{
    boolean matches(ModuleDescriptor<? extends T> moduleDescriptor);
}
