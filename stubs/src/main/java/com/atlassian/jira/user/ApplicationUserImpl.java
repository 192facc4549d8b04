// Stand-in for the host (Jira): a user of the launcher's data file.
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

public class ApplicationUserImpl implements ApplicationUser, User
{
    private final String name;
    private final String displayName;
    private final String emailAddress;

    public ApplicationUserImpl(String name, String displayName, String emailAddress)
    {
        this.name = name;
        this.displayName = displayName;
        this.emailAddress = emailAddress;
    }

    /**
     * The key is always the name here; in Jira a user's key can differ from the username.
     */
    public String getKey()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public String getUsername()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public User getDirectoryUser()
    {
        return this;
    }

    public String toString()
    {
        return name;
    }
}
