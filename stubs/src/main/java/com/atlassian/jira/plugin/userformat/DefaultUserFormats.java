// Stand-in for the host (Jira): the ways a user is shown in a view (the plug-in's views use none).
package com.atlassian.jira.plugin.userformat;

import com.atlassian.jira.user.util.UserManager;

public class DefaultUserFormats implements UserFormats
{
    private final UserManager userManager;

    public DefaultUserFormats(UserManager userManager)
    {
        this.userManager = userManager;
    }
}
