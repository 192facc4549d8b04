// Stand-in for the host (Jira): a field that can be shown as a column of an issue list.
package com.atlassian.jira.issue.fields;

public interface NavigableField extends Field
{
}
