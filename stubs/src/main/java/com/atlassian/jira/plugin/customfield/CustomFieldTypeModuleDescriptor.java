// Stand-in for the host (Jira): the <customfield-type> module type: creates the type (once, by
// constructor injection) and inits it with this descriptor; renders the type's Velocity resources
// (view, edit, xml) with what the host gives and the type's own parameters.
package com.atlassian.jira.plugin.customfield;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.plugin.AbstractJiraModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

import java.util.HashMap;
import java.util.Map;

public class CustomFieldTypeModuleDescriptor extends AbstractJiraModuleDescriptor<CustomFieldType>
{
    public CustomFieldTypeModuleDescriptor(ModuleFactory moduleFactory, VelocityTemplatingEngine templatingEngine,
            JiraAuthenticationContext authenticationContext)
    {
        super(moduleFactory, templatingEngine, authenticationContext);
    }

    @Override
    protected void provideValidationRules(ValidationPattern pattern)
    {
        super.provideValidationRules(pattern);
        pattern.rule(ValidationPattern.test("@class").withError("The class is required"));
    }

    @Override
    protected void initModule(CustomFieldType type)
    {
        type.init(this);
    }

    /** The field's value on the issue, as the "view" resource shows it. */
    public String getViewHtml(CustomField field, Object value, Issue issue, FieldLayoutItem fieldLayoutItem)
    {
        Map<String, Object> params = params(field, issue, fieldLayoutItem);
        params.put("value", value);
        return getHtml("view", params);
    }

    /** The field's input, from the values of the request ("edit" resource). */
    public String getEditHtml(FieldConfig config, CustomFieldParams relevantParams, Issue issue, FieldLayoutItem fieldLayoutItem)
    {
        Map<String, Object> params = params(config.getCustomField(), issue, fieldLayoutItem);
        params.put("config", config);
        params.put("value", getModule().getStringValueFromCustomFieldParams(relevantParams));
        return getHtml("edit", params);
    }

    /** The field's value on the issue in the issue's XML view ("xml" resource). */
    public String getViewXML(CustomField field, Issue issue, FieldLayoutItem fieldLayoutItem, boolean raw)
    {
        Map<String, Object> params = params(field, issue, fieldLayoutItem);
        params.put("value", field.getValue(issue));
        params.put("raw", raw);
        return getHtml("xml", params);
    }

    private Map<String, Object> params(CustomField field, Issue issue, FieldLayoutItem fieldLayoutItem)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customField", field);
        params.put("issue", issue);
        params.put("fieldLayoutItem", fieldLayoutItem);
        params.putAll(getModule().getVelocityParameters(issue, field, fieldLayoutItem));
        return params;
    }
}
