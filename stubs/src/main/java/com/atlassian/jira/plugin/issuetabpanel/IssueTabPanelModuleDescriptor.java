// Stand-in for the host (Jira): the <issue-tabpanel> module type: reads the tab's label, creates
// the panel (once, by constructor injection) and inits it with this descriptor; renders the
// panel's Velocity resources.
package com.atlassian.jira.plugin.issuetabpanel;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

import java.util.HashMap;
import java.util.Map;

public class IssueTabPanelModuleDescriptor extends AbstractModuleDescriptor<IssueTabPanel>
{
    private final VelocityTemplatingEngine templatingEngine;
    private final JiraAuthenticationContext authenticationContext;
    private String labelKey;
    private String label;
    private IssueTabPanel panel;

    public IssueTabPanelModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory);
        this.templatingEngine = templatingEngine;
        this.authenticationContext = authenticationContext;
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

    /** The host creates the panel when the module is enabled. */
    @Override
    public void enabled()
    {
        getModule();
    }

    @Override
    public synchronized IssueTabPanel getModule()
    {
        if (panel == null)
        {
            panel = moduleFactory.createModule(moduleClassName, this);
            panel.init(this);
        }
        return panel;
    }

    public String getLabel()
    {
        return labelKey != null ? getI18nBean().getText(labelKey) : label;
    }

    /** The texts in the language of the current user. */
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
