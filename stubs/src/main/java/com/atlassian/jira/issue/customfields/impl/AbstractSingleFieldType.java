// Stand-in for the host (Jira): the base of custom field types holding one value, kept in memory
// by field and issue id.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public abstract class AbstractSingleFieldType<T> extends AbstractCustomFieldType<T, T>
{
    private final Map<String, Map<Long, T>> values = new ConcurrentHashMap<String, Map<Long, T>>();

    private Map<Long, T> values(CustomField field)
    {
        return values.computeIfAbsent(field.getId(), id -> new ConcurrentHashMap<Long, T>());
    }

    public Set<Long> remove(CustomField field)
    {
        Map<Long, T> removed = values.remove(field.getId());
        return removed == null ? Set.of() : removed.keySet().stream().collect(Collectors.toSet());
    }

    /**
     * Does nothing in this stub, unlike Jira, which parses the parameters and adds an error when
     * the value fails to convert.
     */
    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config)
    {
    }

    public void createValue(CustomField field, Issue issue, T value)
    {
        updateValue(field, issue, value);
    }

    public void updateValue(CustomField field, Issue issue, T value)
    {
        if (value == null)
        {
            values(field).remove(issue.getId());
        }
        else
        {
            values(field).put(issue.getId(), value);
        }
    }

    public T getValueFromIssue(CustomField field, Issue issue)
    {
        return values(field).get(issue.getId());
    }

    public T getValueFromCustomFieldParams(CustomFieldParams parameters) throws FieldValidationException
    {
        Object value = getStringValueFromCustomFieldParams(parameters);
        return value == null ? null : getSingularObjectFromString((String) value);
    }

    public Object getStringValueFromCustomFieldParams(CustomFieldParams parameters)
    {
        return parameters.getAllValues() == null || parameters.getAllValues().isEmpty() ? null : parameters.getAllValues().iterator().next();
    }

    public T getDefaultValue(FieldConfig fieldConfig)
    {
        // Always null here, and setDefaultValue ignores its value, unlike Jira, which keeps the
        // default in the field configuration.
        return null;
    }

    public void setDefaultValue(FieldConfig fieldConfig, T value)
    {
    }

    public String getChangelogValue(CustomField field, T value)
    {
        return value == null ? null : getStringFromSingularObject(value);
    }
}
