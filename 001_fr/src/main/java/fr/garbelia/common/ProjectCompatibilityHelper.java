package fr.garbelia.common;

import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;

/**
 * Project categories, whichever form the host keeps them in.
 */
public class ProjectCompatibilityHelper
{
    /** The category of that id, or null. */
    public static ProjectCategory getProjectCategory(ProjectManager _projectManager, Long _categoryId)
    {
        // The lookup is left to the project manager, with no check or cache added here.
        return _projectManager.getProjectCategoryObject(_categoryId);
    }
}
