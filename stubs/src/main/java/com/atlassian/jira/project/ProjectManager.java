// Stand-in for the host (Jira): the project manager.
package com.atlassian.jira.project;

import java.util.List;

public interface ProjectManager
{
    Project getProjectObj(Long id);

    Project getProjectObjByKey(String key);

    Project getProjectObjByName(String name);

    List<Project> getProjectObjects();

    ProjectCategory getProjectCategoryForProject(Project project);
}
