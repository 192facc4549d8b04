// Stand-in for the host (Jira): a project category.
package com.atlassian.jira.project;

public interface ProjectCategory
{
    Long getId();

    String getName();
}
