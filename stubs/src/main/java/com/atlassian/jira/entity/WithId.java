// Stand-in for the host (Jira): an object with a numeric id.
package com.atlassian.jira.entity;

public interface WithId
{
    Long getId();
}
