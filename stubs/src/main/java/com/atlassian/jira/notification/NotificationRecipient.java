// Stand-in for the host (Jira): a user who is sent a notification.
package com.atlassian.jira.notification;

import com.atlassian.jira.user.ApplicationUser;

public class NotificationRecipient
{
    private final ApplicationUser user;

    public NotificationRecipient(ApplicationUser user)
    {
        this.user = user;
    }

    public ApplicationUser getUser()
    {
        return user;
    }
}
