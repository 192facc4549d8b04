// Stand-in for the host (Jira): a field configuration: how each field shows on a screen.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayout
{
    FieldLayoutItem getFieldLayoutItem(String fieldId);
}
