// Stand-in for the host (Jira): the sub-tasks settings (taken by the host's worklog actions).
package com.atlassian.jira.config;

public interface SubTaskManager
{
}
