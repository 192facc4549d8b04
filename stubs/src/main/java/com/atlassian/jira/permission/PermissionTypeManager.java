// Stand-in for the host (Jira): the manager of the types of the entries of permission schemes.
package com.atlassian.jira.permission;

import com.atlassian.jira.security.SecurityTypeManager;

public class PermissionTypeManager implements SecurityTypeManager
{
}
