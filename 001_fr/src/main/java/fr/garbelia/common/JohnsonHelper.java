package fr.garbelia.common;

import com.atlassian.jira.component.ComponentAccessor;

/**
 * Tells whether the host has been set up, as its "jira.setup" application property says.
 */
public class JohnsonHelper
{
    public static boolean isSetup()
    {
        // Compared from the literal, so an unset property gives false.
        return "true".equals(ComponentAccessor.getApplicationProperties().getString("jira.setup"));
    }
}
