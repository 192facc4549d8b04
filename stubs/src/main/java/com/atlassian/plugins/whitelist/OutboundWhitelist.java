// Stand-in for the host: the addresses the host may call out to.
package com.atlassian.plugins.whitelist;

import java.net.URI;

public interface OutboundWhitelist
{
    boolean isAllowed(URI uri);
}
