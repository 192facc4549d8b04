// Stand-in for the host (Jira): user helpers (taken by the host's worklog actions).
package com.atlassian.jira.user.util;

public interface UserUtil
{
}
