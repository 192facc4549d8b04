// Stand-in for the host (Jira): the <issue-tabpanel> module type: reads the tab's label, creates
// the panel (once, by constructor injection) and inits it with this descriptor; renders the
// panel's Velocity resources.
package com.atlassian.jira.plugin.issuetabpanel;

import com.atlassian.jira.plugin.AbstractJiraModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

public class IssueTabPanelModuleDescriptor extends AbstractJiraModuleDescriptor<IssueTabPanel>
{
    private String labelKey;
    private String label;

    public IssueTabPanelModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory, templatingEngine, authenticationContext);
    }

    @Override
    protected void provideValidationRules(ValidationPattern pattern)
    {
        super.provideValidationRules(pattern);
        pattern.rule(ValidationPattern.test("@class").withError("The class is required"),
                ValidationPattern.test("label").withError("The label is required"));
    }

    /** The label: <label key="..."> (translated) or <label>text</label>. */
    @Override
    public void init(Plugin plugin, org.dom4j.Element element) throws PluginParseException
    {
        super.init(plugin, element);
        labelKey = element.element("label").attributeValue("key");
        label = element.element("label").getTextTrim();
    }

    @Override
    protected void initModule(IssueTabPanel panel)
    {
        panel.init(this);
    }
}
