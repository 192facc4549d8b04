// Stand-in for the host's licence manager: the licence of the plug-in.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public interface PluginLicenseManager
{
    Option<PluginLicense> getLicense();

    String getPluginKey();
}
