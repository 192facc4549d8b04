// Stand-in for the host (Jira REST): a user as the REST API shows it.
package com.atlassian.jira.issue.fields.rest.json.beans;

/**
 * Only self, key, name and display name; the host's bean also has e-mail and avatars.
 */
public class UserJsonBean
{
    private String self;
    private String key;
    private String name;
    private String displayName;

    public String getSelf()
    {
        return self;
    }

    public void setSelf(String self)
    {
        this.self = self;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
}
