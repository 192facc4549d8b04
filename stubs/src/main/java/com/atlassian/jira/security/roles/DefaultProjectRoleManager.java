// Stand-in for the host (Jira): the project roles of the launcher's data file. A role has the same
// members, users and groups, in every project (the host's default members of the role).
package com.atlassian.jira.security.roles;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.DefaultUserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultProjectRoleManager implements ProjectRoleManager
{
    private final DefaultUserManager userManager;
    private final Map<Long, ProjectRole> roles = new LinkedHashMap<Long, ProjectRole>();
    private final Map<Long, Set<RoleActor>> actors = new LinkedHashMap<Long, Set<RoleActor>>();

    public DefaultProjectRoleManager(DefaultUserManager userManager)
    {
        this.userManager = userManager;
    }

    /** Adds a role with its members: user keys and group names. */
    public synchronized void addProjectRole(ProjectRole projectRole, Collection<String> userKeys, Collection<String> groupNames)
    {
        Set<RoleActor> roleActors = new LinkedHashSet<RoleActor>();
        for (String userKey : userKeys)
        {
            roleActors.add(actor(RoleActor.USER_ROLE_ACTOR_TYPE, userKey));
        }
        for (String groupName : groupNames)
        {
            roleActors.add(actor(RoleActor.GROUP_ROLE_ACTOR_TYPE, groupName));
        }
        roles.put(projectRole.getId(), projectRole);
        actors.put(projectRole.getId(), roleActors);
    }

    public synchronized ProjectRole getProjectRole(Long id)
    {
        return id == null ? null : roles.get(id);
    }

    public synchronized ProjectRole getProjectRole(String name)
    {
        for (ProjectRole role : roles.values())
        {
            if (role.getName().equals(name))
            {
                return role;
            }
        }
        return null;
    }

    public synchronized Collection<ProjectRole> getProjectRoles()
    {
        return new ArrayList<ProjectRole>(roles.values());
    }

    public synchronized Collection<ProjectRole> getProjectRoles(ApplicationUser user, Project project)
    {
        List<ProjectRole> result = new ArrayList<ProjectRole>();
        for (ProjectRole role : roles.values())
        {
            if (isUserInProjectRole(user, role, project))
            {
                result.add(role);
            }
        }
        return result;
    }

    public synchronized boolean isUserInProjectRole(ApplicationUser user, ProjectRole projectRole, Project project)
    {
        if (user == null || projectRole == null || project == null || !actors.containsKey(projectRole.getId()))
        {
            return false;
        }
        Set<String> groupNames = userManager.getGroupNamesForUser(user);
        for (RoleActor actor : actors.get(projectRole.getId()))
        {
            boolean isUser = actor.getType().equals(RoleActor.USER_ROLE_ACTOR_TYPE) && actor.getParameter().equals(user.getKey());
            if (isUser || (actor.getType().equals(RoleActor.GROUP_ROLE_ACTOR_TYPE) && groupNames.contains(actor.getParameter())))
            {
                return true;
            }
        }
        return false;
    }

    private static RoleActor actor(String type, String parameter)
    {
        return new RoleActor()
        {
            public String getType()
            {
                return type;
            }

            public String getParameter()
            {
                return parameter;
            }

            public String getDescriptor()
            {
                return parameter;
            }

            public boolean equals(Object other)
            {
                return other instanceof RoleActor && type.equals(((RoleActor) other).getType()) && parameter.equals(((RoleActor) other).getParameter());
            }

            public int hashCode()
            {
                return type.hashCode() * 31 + parameter.hashCode();
            }
        };
    }

    /**
     * Unlike Jira, which rejects a role whose name is already taken, this stub creates another
     * role of the same name.
     */
    public synchronized ProjectRole createRole(ProjectRole projectRole)
    {
        ProjectRole created = new ProjectRoleImpl(roles.keySet().stream().mapToLong(Long::longValue).max().orElse(10000) + 1, projectRole.getName(),
                projectRole.getDescription());
        addProjectRole(created, Collections.<String>emptyList(), Collections.<String>emptyList());
        return created;
    }
}
