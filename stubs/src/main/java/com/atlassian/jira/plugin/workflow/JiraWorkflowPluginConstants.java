// Stand-in for the host (Jira): names used by the descriptors of workflow modules: the type of
// their resources and the names of their three views.
package com.atlassian.jira.plugin.workflow;

public interface JiraWorkflowPluginConstants
{
    String RESOURCE_TYPE_VELOCITY = "velocity";

    String RESOURCE_NAME_VIEW = "view";

    String RESOURCE_NAME_INPUT_PARAMETERS = "input-parameters";

    String RESOURCE_NAME_EDIT_PARAMETERS = "edit-parameters";
}
