// Stand-in for the host (Jira): the options of select custom fields (none here).
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;

public class OptionsManager
{
    public Option findByOptionId(Long optionId)
    {
        // Always null here; Jira returns the stored option with that id.
        return null;
    }
}
