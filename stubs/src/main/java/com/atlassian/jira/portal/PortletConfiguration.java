// Stand-in for the host (Jira): the configuration of a gadget on a dashboard.
package com.atlassian.jira.portal;

import java.util.Map;

public interface PortletConfiguration
{
    Long getId();

    /** The gadget's preferences, by name. */
    Map<String, String> getUserPrefs();
}
