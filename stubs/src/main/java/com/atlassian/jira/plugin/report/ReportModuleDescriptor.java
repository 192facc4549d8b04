// Stand-in for the host (Jira): the <report> module type: creates the report (once, by constructor
// injection) and inits it with this descriptor; renders the report's Velocity resources; its
// <properties> are the object configuration of the report's form.
package com.atlassian.jira.plugin.report;

import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.configurable.XmlObjectConfiguration;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.HashMap;
import java.util.Map;

public class ReportModuleDescriptor extends AbstractModuleDescriptor<Report>
{
    private final VelocityTemplatingEngine templatingEngine;
    private final JiraAuthenticationContext authenticationContext;
    private org.dom4j.Element properties;
    private Report report;

    public ReportModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory);
        this.templatingEngine = templatingEngine;
        this.authenticationContext = authenticationContext;
    }

    @Override
    public void init(Plugin plugin, org.dom4j.Element element) throws PluginParseException
    {
        super.init(plugin, element);
        properties = element.element("properties");
    }

    @Override
    public void enabled()
    {
        getModule();
    }

    @Override
    public synchronized Report getModule()
    {
        if (report == null)
        {
            report = moduleFactory.createModule(moduleClassName, this);
            report.init(this);
        }
        return report;
    }

    /** The report's form, its select lists filled for those parameters. */
    @SuppressWarnings("rawtypes")
    public ObjectConfiguration getObjectConfiguration(Map params)
    {
        return new XmlObjectConfiguration(properties, plugin.getClassLoader(), params);
    }

    public I18nHelper getI18nBean()
    {
        return authenticationContext.getI18nHelper();
    }

    /** Renders the velocity resource of that name, with "i18n" and "descriptor" besides the params; "" if there is none. */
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
