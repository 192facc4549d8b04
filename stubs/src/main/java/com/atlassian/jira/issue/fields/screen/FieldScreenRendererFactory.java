// Stand-in for the host (Jira): renders the fields of a screen (taken by the host's worklog
// actions).
package com.atlassian.jira.issue.fields.screen;

public interface FieldScreenRendererFactory
{
}
