// Stand-in for the host's licence manager: the licence was checked.
package com.atlassian.upm.api.license.event;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class PluginLicenseCheckEvent
{
    private final Option<PluginLicense> license;

    public PluginLicenseCheckEvent(Option<PluginLicense> license)
    {
        this.license = license;
    }

    public Option<PluginLicense> getLicense()
    {
        return license;
    }
}
