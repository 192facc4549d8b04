// Stand-in for the host (Jira): the factory of a workflow module (its "class"): the parameters of
// its views, and the arguments its descriptor keeps from the parameters of the add/edit form.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Map;

public interface WorkflowPluginFactory
{
    /** The Velocity parameters of the view of that name ("view", "input-parameters", "edit-parameters"). */
    Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor);

    /** The arguments to keep in the workflow descriptor, from the form's parameters. */
    Map<String, ?> getDescriptorParams(Map<String, Object> formParams);
}
