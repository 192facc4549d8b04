// Stand-in for the host's licence manager: registers the listeners of licence events.
package com.atlassian.upm.api.license;

public interface PluginLicenseEventRegistry
{
    void register(Object listener);
}
