// Stand-in for the host (Jira): the <workflow-validator> module type: its class is a
// WorkflowPluginValidatorFactory, its <validator-class> an OSWorkflow Validator.
package com.atlassian.jira.plugin.workflow;

import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.module.ModuleFactory;

import com.opensymphony.workflow.Validator;

public class WorkflowValidatorModuleDescriptor extends AbstractWorkflowModuleDescriptor<Validator>
{
    public WorkflowValidatorModuleDescriptor(ModuleFactory moduleFactory, ComponentClassManager componentClassManager,
            VelocityTemplatingEngine templatingEngine)
    {
        super(moduleFactory, componentClassManager, templatingEngine, "validator-class", Validator.class, WorkflowPluginValidatorFactory.class);
    }
}
