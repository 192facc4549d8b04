// Stand-in for the host (Jira): the field configurations (taken by the host's worklog actions).
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutManager
{
}
