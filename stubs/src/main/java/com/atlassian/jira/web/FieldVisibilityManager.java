// Stand-in for the host (Jira): which fields the field configurations hide.
package com.atlassian.jira.web;

import com.atlassian.jira.issue.Issue;

public interface FieldVisibilityManager
{
    boolean isFieldHidden(String fieldId, Issue issue);
}
