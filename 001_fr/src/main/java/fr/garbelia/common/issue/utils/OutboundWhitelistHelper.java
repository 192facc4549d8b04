/*
 * Checks a URI against the outbound whitelist, fetching the OutboundWhitelist OSGi component again
 * on every call.
 */
package fr.garbelia.common.issue.utils;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugins.whitelist.OutboundWhitelist;

import java.net.URI;

public class OutboundWhitelistHelper
{

    public static Boolean isAllowedURI(URI _uri)
    {
    	return  getOutboundWhitelist().isAllowed(_uri);
    }
    
    private static OutboundWhitelist getOutboundWhitelist()
    {
    	OutboundWhitelist outboundWhitelist=ComponentAccessor.getOSGiComponentInstanceOfType(OutboundWhitelist.class);
    	return outboundWhitelist;
    }
    
}
