// Stand-in for the host (Jira): the <workflow-condition> module type: its class is a
// WorkflowPluginConditionFactory, its <condition-class> an OSWorkflow Condition.
package com.atlassian.jira.plugin.workflow;

import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.module.ModuleFactory;

import com.opensymphony.workflow.Condition;

public class WorkflowConditionModuleDescriptor extends AbstractWorkflowModuleDescriptor<Condition>
{
    public WorkflowConditionModuleDescriptor(ModuleFactory moduleFactory, ComponentClassManager componentClassManager,
            VelocityTemplatingEngine templatingEngine)
    {
        super(moduleFactory, componentClassManager, templatingEngine, "condition-class", Condition.class, WorkflowPluginConditionFactory.class);
    }
}
