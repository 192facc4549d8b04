// Stand-in for the host's plug-in framework: a loaded plug-in.
package com.atlassian.plugin;

public interface Plugin
{
    String getKey();

    String getName();

    ClassLoader getClassLoader();
}
