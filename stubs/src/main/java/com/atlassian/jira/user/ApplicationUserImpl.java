// Stand-in for the host (Jira): a user of the launcher's data file.
package com.atlassian.jira.user;

public class ApplicationUserImpl implements ApplicationUser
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

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public String toString()
    {
        return name;
    }
}
