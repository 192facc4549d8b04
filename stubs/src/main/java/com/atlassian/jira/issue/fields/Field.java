// Stand-in for the host (Jira): a field of an issue, named by its id.
package com.atlassian.jira.issue.fields;

public interface Field
{
    String getId();

    String getName();
}
