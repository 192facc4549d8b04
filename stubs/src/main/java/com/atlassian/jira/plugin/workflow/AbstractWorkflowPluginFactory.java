// Stand-in for the host (Jira): the base of workflow module factories: hands each view to its
// method, and reads the form's parameters (a String or the first of a String[]).
package com.atlassian.jira.plugin.workflow;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractWorkflowPluginFactory implements WorkflowPluginFactory
{
    public Map<String, ?> getVelocityParams(String resourceName, AbstractDescriptor descriptor)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        if (JiraWorkflowPluginConstants.RESOURCE_NAME_INPUT_PARAMETERS.equals(resourceName))
        {
            getVelocityParamsForInput(params);
        }
        else if (JiraWorkflowPluginConstants.RESOURCE_NAME_EDIT_PARAMETERS.equals(resourceName))
        {
            getVelocityParamsForEdit(params, descriptor);
        }
        else if (JiraWorkflowPluginConstants.RESOURCE_NAME_VIEW.equals(resourceName))
        {
            getVelocityParamsForView(params, descriptor);
        }
        return params;
    }

    protected abstract void getVelocityParamsForInput(Map<String, Object> velocityParams);

    protected abstract void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    protected abstract void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor);

    /** The named parameters that the form holds; those it lacks (an unchecked box) are left out. */
    protected Map<String, String> extractMultipleParams(Map<String, ?> params, Collection<String> paramNames)
    {
        Map<String, String> extracted = new LinkedHashMap<String, String>();
        for (String paramName : paramNames)
        {
            if (params.containsKey(paramName))
            {
                extracted.put(paramName, extractSingleParam(params, paramName));
            }
        }
        return extracted;
    }

    protected String extractSingleParam(Map<String, ?> params, String paramName)
    {
        Object value = params.get(paramName);
        if (value instanceof String[] && ((String[]) value).length > 0)
        {
            return ((String[]) value)[0];
        }
        if (value instanceof String)
        {
            return (String) value;
        }
        throw new IllegalArgumentException("Cannot find expected argument '" + paramName + "' in parameters.");
    }
}
