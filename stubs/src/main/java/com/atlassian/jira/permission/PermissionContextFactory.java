// Stand-in for the host (Jira): makes the contexts that permission checks run in.
package com.atlassian.jira.permission;

public class PermissionContextFactory
{
}
