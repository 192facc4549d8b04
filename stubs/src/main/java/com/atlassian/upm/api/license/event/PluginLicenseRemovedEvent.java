// Stand-in for the host's licence manager: the licence was removed.
package com.atlassian.upm.api.license.event;

public class PluginLicenseRemovedEvent
{
}
