// Stand-in for the host (Jira): projects kept in memory from the launcher's data file.
package com.atlassian.jira.project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultProjectManager implements ProjectManager
{
    private final List<Project> projects = new CopyOnWriteArrayList<Project>();
    private final List<ProjectCategory> categories = new CopyOnWriteArrayList<ProjectCategory>();

    /** Keeps the project, and writes its row to the entity engine. */
    public void addProject(Project project)
    {
        java.util.Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
        row.put("id", project.getId());
        row.put("key", project.getKey());
        row.put("name", project.getName());
        com.atlassian.jira.component.ComponentAccessor.getComponent(com.atlassian.jira.ofbiz.OfBizDelegator.class).createValue("Project", row);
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

    /** The launcher's data gives no project categories; they are created on request. */
    public ProjectCategory getProjectCategoryForProject(Project project)
    {
        return project == null ? null : getProjectCategoryObject(categoryId(project));
    }

    /** The project's category is the sink of its NodeAssociation row (project → category), as in the host. */
    private static Long categoryId(Project project)
    {
        List<org.ofbiz.core.entity.GenericValue> rows = delegator().findByAnd("NodeAssociation", categoryAssociation(project));
        return rows.isEmpty() ? null : rows.get(0).getLong("sinkNodeId");
    }

    private static java.util.Map<String, Object> categoryAssociation(Project project)
    {
        java.util.Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
        row.put("sourceNodeId", project.getId());
        row.put("sourceNodeEntity", "Project");
        row.put("sinkNodeEntity", "ProjectCategory");
        row.put("associationType", "ProjectCategory");
        return row;
    }

    private static com.atlassian.jira.ofbiz.OfBizDelegator delegator()
    {
        return com.atlassian.jira.component.ComponentAccessor.getComponent(com.atlassian.jira.ofbiz.OfBizDelegator.class);
    }

    public ProjectCategory getProjectCategoryObject(Long id)
    {
        return categories.stream().filter(category -> category.getId().equals(id)).findFirst().orElse(null);
    }

    public java.util.Collection<ProjectCategory> getAllProjectCategories()
    {
        return new ArrayList<ProjectCategory>(categories);
    }

    public java.util.Collection<Project> getProjectsFromProjectCategory(ProjectCategory projectCategory)
    {
        return projects.stream().filter(project -> projectCategory.getId().equals(categoryId(project))).collect(java.util.stream.Collectors.toList());
    }

    public List<Project> getProjectObjects()
    {
        return new ArrayList<Project>(projects);
    }

    /**
     * The description is dropped here, while Jira keeps it with the project; the id is one above
     * the largest held (10000 for the first), not drawn from the database's sequence as in Jira.
     */
    public synchronized Project createProject(String key, String name, String description)
    {
        Long id = projects.stream().mapToLong(Project::getId).max().orElse(9999) + 1;
        Project project = new ProjectImpl(id, key, name);
        addProject(project);
        return project;
    }

    public synchronized ProjectCategory createProjectCategory(String name, String description)
    {
        ProjectCategory category = new ProjectCategoryImpl(categories.stream().mapToLong(ProjectCategory::getId).max().orElse(9999) + 1, name, description);
        categories.add(category);
        return category;
    }

    public void setProjectCategory(Project project, ProjectCategory category)
    {
        delegator().removeByAnd("NodeAssociation", categoryAssociation(project));
        if (category != null)
        {
            java.util.Map<String, Object> row = categoryAssociation(project);
            row.put("sinkNodeId", category.getId());
            delegator().createValue("NodeAssociation", row);
        }
    }
}
