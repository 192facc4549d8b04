// Stand-in for the host (Jira): the base of the host's module types: creates the module once (by
// constructor injection, when the module is enabled) and inits it with its descriptor; gives the
// texts of the current user and renders the module's Velocity resources.
package com.atlassian.jira.plugin;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJiraModuleDescriptor<T> extends AbstractModuleDescriptor<T>
{
    private final VelocityTemplatingEngine templatingEngine;
    private final JiraAuthenticationContext authenticationContext;
    private T module;

    protected AbstractJiraModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory);
        this.templatingEngine = templatingEngine;
        this.authenticationContext = authenticationContext;
    }

    /** The host creates the module when the module is enabled. */
    @Override
    public void enabled()
    {
        getModule();
    }

    @Override
    public synchronized T getModule()
    {
        if (module == null)
        {
            module = moduleFactory.createModule(moduleClassName, this);
            initModule(module);
        }
        return module;
    }

    /** Inits the module just created with this descriptor. */
    protected abstract void initModule(T module);

    /** The texts in the language of the current user. */
    public I18nHelper getI18nBean()
    {
        return authenticationContext.getI18nHelper();
    }

    /** Renders the velocity resource of that name, with "i18n" and "descriptor" besides the params; "" if there is none, as the host does. */
    public String getHtml(String resourceName, Map<String, ?> params)
    {
        ResourceDescriptor resource = getResourceDescriptor("velocity", resourceName);
        if (resource == null)
        {
            return "";
        }
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("i18n", getI18nBean());
        context.put("descriptor", this);
        context.putAll(params);
        return templatingEngine.render(resource.getLocation(), context);
    }
}
