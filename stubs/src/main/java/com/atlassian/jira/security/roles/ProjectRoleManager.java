// Stand-in for the host (Jira): the project roles and their members.
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface ProjectRoleManager
{
    ProjectRole getProjectRole(Long id);

    ProjectRole getProjectRole(String name);

    Collection<ProjectRole> getProjectRoles();

    /** The roles that the user is in, in the project. */
    Collection<ProjectRole> getProjectRoles(ApplicationUser user, Project project);

    boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project);

    /** Creates the role (name, description), with the next id and no members. */
    ProjectRole createRole(ProjectRole projectRole);
}
