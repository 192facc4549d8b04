// Stand-in for the host (Jira): the fields hidden in every project's field configuration (none).
package com.atlassian.jira.web;

import com.atlassian.jira.issue.Issue;

public class DefaultFieldVisibilityManager implements FieldVisibilityManager
{
    public boolean isFieldHidden(String fieldId, Issue issue)
    {
        return false;
    }
}
