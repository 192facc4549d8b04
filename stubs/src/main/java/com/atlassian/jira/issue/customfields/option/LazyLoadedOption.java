// Stand-in for the host (Jira): an option read from the store.
package com.atlassian.jira.issue.customfields.option;

public class LazyLoadedOption implements Option
{
    private final Long optionId;
    private final String value;

    public LazyLoadedOption(Long optionId, String value)
    {
        this.optionId = optionId;
        this.value = value;
    }

    public Long getOptionId()
    {
        return optionId;
    }

    public String getValue()
    {
        return value;
    }
}
