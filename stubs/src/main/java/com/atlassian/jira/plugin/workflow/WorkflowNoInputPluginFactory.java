// Stand-in for the host (Jira): the factory of the workflow modules that take no parameters.
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collections;
import java.util.Map;

public class WorkflowNoInputPluginFactory extends AbstractWorkflowPluginFactory
        implements WorkflowPluginConditionFactory, WorkflowPluginValidatorFactory, WorkflowPluginFunctionFactory
{
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams)
    {
    }

    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor)
    {
    }

    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor)
    {
    }

    public Map<String, ?> getDescriptorParams(Map<String, Object> formParams)
    {
        return Collections.emptyMap();
    }
}
