// Stand-in for the host's plug-in framework: the plug-in framework restarted warm.
package com.atlassian.plugin.event.events;

public class PluginFrameworkWarmRestartedEvent
{
}
