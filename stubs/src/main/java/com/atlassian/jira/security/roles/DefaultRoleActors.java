// Stand-in for the host (Jira): the members that a project role has in every project.
package com.atlassian.jira.security.roles;

import java.util.Set;

public interface DefaultRoleActors
{
    Set<RoleActor> getRoleActors();
}
