// Stand-in for the host (Jira): the options of select custom fields, kept in memory.
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OptionsManager
{
    private final Map<Long, Option> options = new ConcurrentHashMap<Long, Option>();

    public void add(Option option)
    {
        options.put(option.getOptionId(), option);
    }

    public Option findByOptionId(Long optionId)
    {
        return options.get(optionId);
    }
}
