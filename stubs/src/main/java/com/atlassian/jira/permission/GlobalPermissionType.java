// Stand-in for the host (Jira): a global permission's type.
package com.atlassian.jira.permission;

public class GlobalPermissionType
{
}
