// Stand-in for the host (Jira): a project category.
package com.atlassian.jira.project;

public class ProjectCategoryImpl implements ProjectCategory
{
    private final Long id;
    private final String name;
    /**
     * Unlike Jira's, no getDescription here gives this out.
     */
    private final String description;

    public ProjectCategoryImpl(Long id, String name, String description)
    {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

}
