// Stand-in for the host (Jira): the project roles service.
package com.atlassian.jira.bc.projectroles;

import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collection;

public interface ProjectRoleService
{
    /** All the project roles. */
    Collection<ProjectRole> getProjectRoles(ErrorCollection errorCollection);

    class Default implements ProjectRoleService
    {
        private final ProjectRoleManager projectRoleManager;

        public Default(ProjectRoleManager projectRoleManager)
        {
            this.projectRoleManager = projectRoleManager;
        }

        public Collection<ProjectRole> getProjectRoles(ErrorCollection errorCollection)
        {
            return projectRoleManager.getProjectRoles();
        }
    }
}
