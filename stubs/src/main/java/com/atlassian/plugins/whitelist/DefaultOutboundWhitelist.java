// Stand-in for the host: the outbound whitelist, as URL prefixes in the setting
// host.outbound.whitelist (comma separated; none by default, so nothing is allowed).
package com.atlassian.plugins.whitelist;

import java.net.URI;

public class DefaultOutboundWhitelist implements OutboundWhitelist
{
    public boolean isAllowed(URI uri)
    {
        for (String prefix : System.getProperty("host.outbound.whitelist", "").split(","))
        {
            if (!prefix.isBlank() && uri.toString().startsWith(prefix.trim()))
            {
                return true;
            }
        }
        return false;
    }
}
