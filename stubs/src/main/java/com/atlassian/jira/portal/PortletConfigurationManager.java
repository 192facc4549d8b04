// Stand-in for the host (Jira): the gadgets put on dashboards. Dashboards are not rebuilt here:
// the store holds none.
package com.atlassian.jira.portal;

public interface PortletConfigurationManager
{
    /** The gadget of that id, or null. */
    PortletConfiguration getByPortletId(Long portletId);

    class Memory implements PortletConfigurationManager
    {
        public PortletConfiguration getByPortletId(Long portletId)
        {
            return null;
        }
    }
}
