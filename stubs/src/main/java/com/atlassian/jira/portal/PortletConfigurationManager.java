// Stand-in for the host (Jira): the gadgets put on dashboards. Dashboards are not rebuilt here:
// the store holds the gadgets stored in it, none at start.
package com.atlassian.jira.portal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface PortletConfigurationManager
{
    /** The gadget of that id, or null. */
    PortletConfiguration getByPortletId(Long portletId);

    class Memory implements PortletConfigurationManager
    {
        private final Map<Long, PortletConfiguration> gadgets = new ConcurrentHashMap<Long, PortletConfiguration>();

        public void store(PortletConfiguration gadget)
        {
            gadgets.put(gadget.getId(), gadget);
        }

        public PortletConfiguration getByPortletId(Long portletId)
        {
            return portletId == null ? null : gadgets.get(portletId);
        }
    }
}
