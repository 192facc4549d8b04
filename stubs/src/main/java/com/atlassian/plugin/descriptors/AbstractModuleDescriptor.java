// Stand-in for the host's plug-in framework: the base of a module type's descriptor. init with
// the module's XML checks the validation rules, reads key, name, class and <resource>s, then calls
// the init hook that takes the host's Element.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.Element;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the key, name and class attributes and the resource children are read here; the plug-in
 * framework's own descriptor also reads the description and the param elements.
 */
public abstract class AbstractModuleDescriptor<T> implements ModuleDescriptor<T>
{
    protected final ModuleFactory moduleFactory;
    protected String moduleClassName;
    protected Plugin plugin;
    private String key;
    private String name;
    private final List<ResourceDescriptor> resources = new ArrayList<ResourceDescriptor>();

    public AbstractModuleDescriptor(ModuleFactory moduleFactory)
    {
        this.moduleFactory = moduleFactory;
    }

    @SuppressWarnings("unchecked")
    public void init(Plugin plugin, org.dom4j.Element element) throws PluginParseException
    {
        ValidationPattern pattern = ValidationPattern.createPattern();
        provideValidationRules(pattern);
        pattern.evaluate(element);
        this.plugin = plugin;
        key = element.attributeValue("key");
        name = element.attributeValue("name");
        moduleClassName = element.attributeValue("class");
        for (org.dom4j.Element resource : (List<org.dom4j.Element>) element.elements("resource"))
        {
            resources.add(new ResourceDescriptor(resource.attributeValue("type"), resource.attributeValue("name"),
                    resource.attributeValue("location")));
        }
        init(plugin, (Element) element::attributeValue);
    }

    /** Called by init with the module's XML, once the descriptor has read it. */
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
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

    public ResourceDescriptor getResourceDescriptor(String type, String resourceName)
    {
        for (ResourceDescriptor resource : resources)
        {
            if (resource.getType().equals(type) && resource.getName().equals(resourceName))
            {
                return resource;
            }
        }
        return null;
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
