// Stand-in for the host (Jira): names used by the descriptors of workflow modules.
package com.atlassian.jira.plugin.workflow;

public interface JiraWorkflowPluginConstants
{
    String RESOURCE_TYPE_VELOCITY = "velocity";
}
