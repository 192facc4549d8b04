// Stand-in for the host's licence manager: the licence changed.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;

public class PluginLicenseChangeEvent
{
    private final PluginLicense license;

    public PluginLicenseChangeEvent(PluginLicense license)
    {
        this.license = license;
    }

    public PluginLicense getLicense()
    {
        return license;
    }
}
