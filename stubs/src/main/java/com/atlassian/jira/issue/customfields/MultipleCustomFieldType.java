// Stand-in for the host (Jira): a custom field type whose value is a collection of single values.
package com.atlassian.jira.issue.customfields;

public interface MultipleCustomFieldType<T, S> extends CustomFieldType<T, S>
{
}
