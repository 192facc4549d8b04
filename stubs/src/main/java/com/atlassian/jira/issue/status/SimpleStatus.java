// Stand-in for the host (Jira): the plain values of a status.
package com.atlassian.jira.issue.status;

public interface SimpleStatus
{
    String getId();

    String getName();

    String getDescription();

    String getIconUrl();
}
