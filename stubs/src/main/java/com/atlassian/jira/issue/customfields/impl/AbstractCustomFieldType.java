// Stand-in for the host (Jira): the base of custom field types: keeps the module descriptor that
// created the type, and has no Velocity parameters or indexers of its own.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.index.indexers.FieldIndexer;
import com.atlassian.jira.plugin.customfield.CustomFieldTypeModuleDescriptor;
import com.atlassian.jira.util.I18nHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCustomFieldType<T, S> implements CustomFieldType<T, S>
{
    private CustomFieldTypeModuleDescriptor descriptor;

    public void init(CustomFieldTypeModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public final String getKey()
    {
        return descriptor.getCompleteKey();
    }

    public final String getName()
    {
        return descriptor.getName();
    }

    public final CustomFieldTypeModuleDescriptor getDescriptor()
    {
        return descriptor;
    }

    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem)
    {
        return new HashMap<String, Object>();
    }

    public List<FieldIndexer> getRelatedIndexers(CustomField customField)
    {
        return null;
    }

    /** The texts in the language of the current user. */
    protected I18nHelper getI18nBean()
    {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }
}
