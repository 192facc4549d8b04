// Stand-in for the host (Jira): the base of custom field types holding a collection of values,
// kept in memory by field and issue id.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.util.ErrorCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractMultiCFType<T> extends AbstractCustomFieldType<Collection<T>, T>
{
    private final Map<String, Map<Long, Collection<T>>> values = new ConcurrentHashMap<String, Map<Long, Collection<T>>>();

    private Map<Long, Collection<T>> values(CustomField field)
    {
        return values.computeIfAbsent(field.getId(), id -> new ConcurrentHashMap<Long, Collection<T>>());
    }

    public Set<Long> remove(CustomField field)
    {
        Map<Long, Collection<T>> removed = values.remove(field.getId());
        return removed == null ? Set.of() : Set.copyOf(removed.keySet());
    }

    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config)
    {
    }

    public void createValue(CustomField field, Issue issue, Collection<T> value)
    {
        updateValue(field, issue, value);
    }

    public void updateValue(CustomField field, Issue issue, Collection<T> value)
    {
        if (value == null)
        {
            values(field).remove(issue.getId());
        }
        else
        {
            values(field).put(issue.getId(), new ArrayList<T>(value));
        }
    }

    public Collection<T> getValueFromIssue(CustomField field, Issue issue)
    {
        return values(field).get(issue.getId());
    }

    @SuppressWarnings("unchecked")
    public Collection<T> getValueFromCustomFieldParams(CustomFieldParams parameters) throws FieldValidationException
    {
        Collection<T> result = new ArrayList<T>();
        for (Object value : parameters.getAllValues())
        {
            result.add(getSingularObjectFromString((String) value));
        }
        return result;
    }

    public Object getStringValueFromCustomFieldParams(CustomFieldParams parameters)
    {
        return parameters.getAllValues();
    }

    public Collection<T> getDefaultValue(FieldConfig fieldConfig)
    {
        // Always null here, and setDefaultValue ignores its value, unlike Jira, which keeps a
        // default in the field configuration.
        return null;
    }

    public void setDefaultValue(FieldConfig fieldConfig, Collection<T> value)
    {
    }

    public String getChangelogValue(CustomField field, Collection<T> value)
    {
        return value == null ? null : value.toString();
    }
}
