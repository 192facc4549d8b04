// Stand-in for the host (Jira): the fields hidden in every project's field configuration (none,
// unless the launcher hides some).
package com.atlassian.jira.web;

import com.atlassian.jira.issue.Issue;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultFieldVisibilityManager implements FieldVisibilityManager
{
    private final Set<String> hiddenFieldIds = new CopyOnWriteArraySet<String>();

    public void hideField(String fieldId)
    {
        hiddenFieldIds.add(fieldId);
    }

    public boolean isFieldHidden(String fieldId, Issue issue)
    {
        return hiddenFieldIds.contains(fieldId);
    }
}
