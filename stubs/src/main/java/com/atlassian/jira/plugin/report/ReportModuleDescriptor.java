// Stand-in for the host (Jira): the <report> module type: creates the report (once, by constructor
// injection) and inits it with this descriptor; renders the report's Velocity resources; its
// <properties> are the object configuration of the report's form.
package com.atlassian.jira.plugin.report;

import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.configurable.XmlObjectConfiguration;
import com.atlassian.jira.plugin.AbstractJiraModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

import java.util.Map;

public class ReportModuleDescriptor extends AbstractJiraModuleDescriptor<Report>
{
    private org.dom4j.Element properties;

    public ReportModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory, templatingEngine, authenticationContext);
    }

    @Override
    public void init(Plugin plugin, org.dom4j.Element element) throws PluginParseException
    {
        super.init(plugin, element);
        properties = element.element("properties");
    }

    @Override
    protected void initModule(Report report)
    {
        report.init(this);
    }

    /** The report's form, its select lists filled for those parameters. */
    @SuppressWarnings("rawtypes")
    public ObjectConfiguration getObjectConfiguration(Map params)
    {
        return new XmlObjectConfiguration(properties, plugin.getClassLoader(), params);
    }
}
