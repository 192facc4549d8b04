// Stand-in for the host (Jira): how a field shows in a field configuration.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutItem
{
    FieldLayout getFieldLayout();

    boolean isRequired();

    /** The renderer of the field's text ("atlassian-default-renderer", "atlassian-wiki-renderer"). */
    String getRendererType();
}
