// Stand-in for the host (Jira): an issue constant of the launcher's data file. The host has no
// translations here, so a translation is the name or the description itself.
package com.atlassian.jira.issue;

import com.atlassian.jira.util.I18nHelper;

public abstract class IssueConstantImpl implements IssueConstant
{
    private final String id;
    private final String name;
    private final String description;
    private final Long sequence;
    private final String iconUrl;

    protected IssueConstantImpl(String id, String name, String description, Long sequence, String iconUrl)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.sequence = sequence;
        this.iconUrl = iconUrl;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public Long getSequence()
    {
        return sequence;
    }

    public String getCompleteIconUrl()
    {
        // Gives the stored icon URL unchanged, unlike Jira, which puts its base URL in front of a
        // relative icon URL.
        return iconUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getIconUrlHtml()
    {
        return iconUrl == null ? null : iconUrl.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    public String getNameTranslation()
    {
        return name;
    }

    public String getDescTranslation()
    {
        return description;
    }

    public String getNameTranslation(String locale)
    {
        return name;
    }

    public String getDescTranslation(String locale)
    {
        return description;
    }

    public String getNameTranslation(I18nHelper i18n)
    {
        return name;
    }

    public String getDescTranslation(I18nHelper i18n)
    {
        return description;
    }

    public int compareTo(Object other)
    {
        Long otherSequence = ((IssueConstant) other).getSequence();
        return Long.compare(sequence == null ? 0 : sequence, otherSequence == null ? 0 : otherSequence);
    }

    public String toString()
    {
        return name;
    }
}
