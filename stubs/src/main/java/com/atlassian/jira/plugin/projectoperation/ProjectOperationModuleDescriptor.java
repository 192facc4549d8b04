// Stand-in for the host (Jira): the <project-operation> module type: creates the operation and
// renders its Velocity resources.
package com.atlassian.jira.plugin.projectoperation;

import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.Map;

public class ProjectOperationModuleDescriptor extends AbstractModuleDescriptor<PluggableProjectOperation>
{
    private final VelocityTemplatingEngine templatingEngine;
    private PluggableProjectOperation operation;

    public ProjectOperationModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine)
    {
        super(moduleFactory);
        this.templatingEngine = templatingEngine;
    }

    @Override
    public PluggableProjectOperation getModule()
    {
        if (operation == null)
        {
            operation = moduleFactory.createModule(moduleClassName, this);
            operation.init(this);
        }
        return operation;
    }

    /** Renders the velocity resource of that name. */
    public String getHtml(String resourceName, Map<String, Object> params)
    {
        return templatingEngine.render(getResourceDescriptor("velocity", resourceName).getLocation(), params);
    }
}
