// Stand-in for the host (Jira): projects kept in memory from the launcher's data file.
package com.atlassian.jira.project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultProjectManager implements ProjectManager
{
    private final List<Project> projects = new CopyOnWriteArrayList<Project>();

    public void addProject(Project project)
    {
        projects.add(project);
    }

    public Project getProjectObj(Long id)
    {
        return projects.stream().filter(p -> p.getId().equals(id)).findFirst().orElse(null);
    }

    public Project getProjectObjByKey(String key)
    {
        return projects.stream().filter(p -> p.getKey().equals(key)).findFirst().orElse(null);
    }

    public Project getProjectObjByName(String name)
    {
        return projects.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /** The launcher's data gives no project categories. */
    public ProjectCategory getProjectCategoryForProject(Project project)
    {
        return null;
    }

    /** No project categories: see getProjectCategoryForProject. */
    public ProjectCategory getProjectCategoryObject(Long id)
    {
        return null;
    }

    public java.util.Collection<ProjectCategory> getAllProjectCategories()
    {
        return new ArrayList<ProjectCategory>();
    }

    public java.util.Collection<Project> getProjectsFromProjectCategory(ProjectCategory projectCategory)
    {
        return new ArrayList<Project>();
    }

    public List<Project> getProjectObjects()
    {
        return new ArrayList<Project>(projects);
    }
}
