// Stand-in for the host's plug-in framework: the base of a module type's descriptor.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

import org.dom4j.Element;

public abstract class AbstractModuleDescriptor<T>
{
    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    private Plugin plugin;
    private String key;
    private String name;

    public AbstractModuleDescriptor(ModuleFactory moduleFactory)
    {
        this.moduleFactory = moduleFactory;
    }

    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        ValidationPattern pattern = ValidationPattern.createPattern();
        provideValidationRules(pattern);
        pattern.evaluate(element);
        this.plugin = plugin;
        key = element.attributeValue("key");
        name = element.attributeValue("name");
        moduleClassName = element.attributeValue("class");
    }

    protected void provideValidationRules(ValidationPattern pattern)
    {
        pattern.rule(ValidationPattern.test("@key").withError("The key is required"));
    }

    public abstract T getModule();

    public void enabled()
    {
    }

    public void disabled()
    {
    }

    public Plugin getPlugin()
    {
        return plugin;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String getCompleteKey()
    {
        return plugin.getKey() + ":" + key;
    }
}
