// Stand-in for the host (Jira): the permission schemes: their entries give a permission (entity type id) to a group, role or the reporter (type, parameter); the stand-in's permission checks don't read them.
package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.MemorySchemeManager;

public class PermissionSchemeManager extends MemorySchemeManager
{
}
