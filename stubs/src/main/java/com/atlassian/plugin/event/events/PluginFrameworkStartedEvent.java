// Stand-in for the host's plug-in framework: the plug-in framework started.
package com.atlassian.plugin.event.events;

public class PluginFrameworkStartedEvent
{
}
