// Stand-in for the host (Jira): the base of the <workflow-condition>, <workflow-validator> and
// <workflow-function> module types. The module's class is its factory (a WorkflowPluginFactory,
// which gives the parameters of its views); a child element (<condition-class>, ...) names the
// OSWorkflow class. Both are created by constructor injection when the module is enabled; the
// OSWorkflow object is the module (getModule), the factory is at getWorkflowPluginFactory.
package com.atlassian.jira.plugin.workflow;

import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

import com.opensymphony.workflow.loader.AbstractDescriptor;

import java.util.HashMap;

public abstract class AbstractWorkflowModuleDescriptor<T> extends AbstractModuleDescriptor<T>
{
    private final ComponentClassManager componentClassManager;
    private final VelocityTemplatingEngine templatingEngine;
    private final String implementationElement;
    private final Class<T> implementationType;
    private final Class<? extends WorkflowPluginFactory> factoryType;
    private Class<? extends T> implementationClass;
    private Class<? extends WorkflowPluginFactory> factoryClass;
    private WorkflowPluginFactory factory;
    private T module;

    protected AbstractWorkflowModuleDescriptor(ModuleFactory moduleFactory, ComponentClassManager componentClassManager,
            VelocityTemplatingEngine templatingEngine, String implementationElement, Class<T> implementationType,
            Class<? extends WorkflowPluginFactory> factoryType)
    {
        super(moduleFactory);
        this.componentClassManager = componentClassManager;
        this.templatingEngine = templatingEngine;
        this.implementationElement = implementationElement;
        this.implementationType = implementationType;
        this.factoryType = factoryType;
    }

    @Override
    public void init(Plugin plugin, org.dom4j.Element element) throws PluginParseException
    {
        super.init(plugin, element);
        implementationClass = load(plugin, element.elementTextTrim(implementationElement), implementationType);
        factoryClass = load(plugin, moduleClassName, factoryType);
    }

    @Override
    protected void provideValidationRules(ValidationPattern pattern)
    {
        super.provideValidationRules(pattern);
        pattern.rule(ValidationPattern.test("@class").withError("The factory class is required"),
                ValidationPattern.test(implementationElement).withError("The " + implementationElement + " is required"));
    }

    @Override
    public void enabled()
    {
        factory = componentClassManager.newInstanceFromPlugin(factoryClass, plugin);
        module = moduleFactory.createModule(implementationClass.getName(), this);
    }

    @Override
    public void disabled()
    {
        factory = null;
        module = null;
    }

    /** The condition, validator or function. */
    @Override
    public T getModule()
    {
        return module;
    }

    public Class<? extends T> getImplementationClass()
    {
        return implementationClass;
    }

    public WorkflowPluginFactory getWorkflowPluginFactory()
    {
        return factory;
    }

    /** Renders the velocity view of that name with the factory's parameters for the workflow descriptor. */
    public String getHtml(String resourceName, AbstractDescriptor descriptor)
    {
        ResourceDescriptor resource = getResourceDescriptor(JiraWorkflowPluginConstants.RESOURCE_TYPE_VELOCITY, resourceName);
        if (resource == null)
        {
            return "";
        }
        return templatingEngine.render(resource.getLocation(), new HashMap<String, Object>(factory.getVelocityParams(resourceName, descriptor)));
    }

    private static <C> Class<? extends C> load(Plugin plugin, String className, Class<C> type)
    {
        try
        {
            Class<?> loaded = plugin.getClassLoader().loadClass(className);
            if (!type.isAssignableFrom(loaded))
            {
                throw new PluginParseException(className + " is not a " + type.getName());
            }
            return loaded.asSubclass(type);
        }
        catch (ClassNotFoundException e)
        {
            throw new PluginParseException(e);
        }
    }
}
