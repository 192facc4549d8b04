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

    ProjectCategory getProjectCategoryObject(Long id);

    java.util.Collection<ProjectCategory> getAllProjectCategories();

    java.util.Collection<Project> getProjectsFromProjectCategory(ProjectCategory projectCategory);

    /** Creates a project, with the next id, and its row of the entity engine. */
    Project createProject(String key, String name, String description);

    ProjectCategory createProjectCategory(String name, String description);

    void setProjectCategory(Project project, ProjectCategory category);
}
