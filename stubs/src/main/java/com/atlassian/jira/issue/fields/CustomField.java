// Stand-in for the host (Jira): a custom field.
package com.atlassian.jira.issue.fields;

public interface CustomField
{
    String getId();

    Long getIdAsLong();

    String getName();
}
