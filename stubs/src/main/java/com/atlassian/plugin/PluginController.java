// Stand-in for the host's plug-in framework: enables and disables modules.
package com.atlassian.plugin;

public interface PluginController
{
    void enablePluginModule(String completeKey);

    void disablePluginModule(String completeKey);
}
