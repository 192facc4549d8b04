// Stand-in for the host (Jira): the store behind the application properties; the stand-in keeps
// them in memory, so there is nothing to reload.
package com.atlassian.jira.config.properties;

public class ApplicationPropertiesStore
{
    public void refresh()
    {
    }
}
