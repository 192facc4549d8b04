// Stand-in for the host (Jira): the <project-operation> module type: creates the operation and
// renders its Velocity resources.
package com.atlassian.jira.plugin.projectoperation;

import com.atlassian.jira.plugin.AbstractJiraModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.module.ModuleFactory;

public class ProjectOperationModuleDescriptor extends AbstractJiraModuleDescriptor<PluggableProjectOperation>
{
    public ProjectOperationModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory, templatingEngine, authenticationContext);
    }

    @Override
    protected void initModule(PluggableProjectOperation operation)
    {
        operation.init(this);
    }
}
