// Stand-in for the host (Jira): the project of a row is the project manager's of that id.
package com.atlassian.jira.project;

import org.ofbiz.core.entity.GenericValue;

public class DefaultProjectFactory implements ProjectFactory
{
    private final ProjectManager projectManager;

    public DefaultProjectFactory(ProjectManager projectManager)
    {
        this.projectManager = projectManager;
    }

    public Project getProject(GenericValue projectGV)
    {
        return projectGV == null ? null : projectManager.getProjectObj(projectGV.getLong("id"));
    }
}
