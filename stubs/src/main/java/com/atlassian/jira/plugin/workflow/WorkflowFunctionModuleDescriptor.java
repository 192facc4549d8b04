// Stand-in for the host (Jira): the <workflow-function> module type: its class is a
// WorkflowPluginFunctionFactory, its <function-class> an OSWorkflow FunctionProvider.
package com.atlassian.jira.plugin.workflow;

import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.module.ModuleFactory;

import com.opensymphony.workflow.FunctionProvider;

public class WorkflowFunctionModuleDescriptor extends AbstractWorkflowModuleDescriptor<FunctionProvider>
{
    public WorkflowFunctionModuleDescriptor(ModuleFactory moduleFactory, ComponentClassManager componentClassManager,
            VelocityTemplatingEngine templatingEngine)
    {
        super(moduleFactory, componentClassManager, templatingEngine, "function-class", FunctionProvider.class, WorkflowPluginFunctionFactory.class);
    }
}
