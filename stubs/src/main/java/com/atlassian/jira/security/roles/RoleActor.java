// Stand-in for the host (Jira): a member of a project role (a user or a group).
package com.atlassian.jira.security.roles;

public interface RoleActor
{
    String USER_ROLE_ACTOR_TYPE = "atlassian-user-role-actor";
    String GROUP_ROLE_ACTOR_TYPE = "atlassian-group-role-actor";

    String getType();

    /** The user key or the group name. */
    String getParameter();

    String getDescriptor();
}
