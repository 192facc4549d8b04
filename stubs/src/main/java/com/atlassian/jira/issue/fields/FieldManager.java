// Stand-in for the host (Jira): the fields (taken by the host's worklog actions).
package com.atlassian.jira.issue.fields;

public interface FieldManager
{
}
