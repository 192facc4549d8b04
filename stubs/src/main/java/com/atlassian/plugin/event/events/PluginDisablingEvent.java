// Stand-in for the host's plug-in framework: a plug-in is being disabled.
package com.atlassian.plugin.event.events;

import com.atlassian.plugin.Plugin;

public class PluginDisablingEvent
{
    private final Plugin plugin;

    public PluginDisablingEvent(Plugin plugin)
    {
        this.plugin = plugin;
    }

    public Plugin getPlugin()
    {
        return plugin;
    }
}
