// Stand-in for the host's plug-in framework: a module of a plug-in.
package com.atlassian.plugin;

public interface ModuleDescriptor<T>
{
    String getKey();

    String getCompleteKey();

    String getName();

    Plugin getPlugin();

    T getModule();

    void enabled();

    void disabled();
}
