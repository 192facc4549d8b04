// Stand-in for the host (Jira): a user.
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public interface ApplicationUser
{
    String getKey();

    String getName();

    String getUsername();

    String getDisplayName();

    User getDirectoryUser();
}
