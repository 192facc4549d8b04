// Stand-in for the host (Jira): the look-and-feel bean, for its change event.
package com.atlassian.jira.config.properties;

public class LookAndFeelBean
{
    public static class LookAndFeelChangedEvent
    {
    }
}
