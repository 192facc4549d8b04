// Stand-in for the host (Jira): converts directory users to application users.
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;

public class ApplicationUsers
{
    public static ApplicationUser from(User user)
    {
        if (user == null)
        {
            return null;
        }
        return user instanceof ApplicationUser ? (ApplicationUser) user : ComponentAccessor.getUserManager().getUserByName(user.getName());
    }
}
