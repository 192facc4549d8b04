// Stand-in for the host's licence manager: it holds no licence, for any plug-in, ever.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class UnlicensedPluginLicenseManager implements PluginLicenseManager
{
    private final String pluginKey;

    public UnlicensedPluginLicenseManager(String pluginKey)
    {
        this.pluginKey = pluginKey;
    }

    public Option<PluginLicense> getLicense()
    {
        return Option.none(PluginLicense.class);
    }

    public String getPluginKey()
    {
        return pluginKey;
    }
}
