// Stand-in for the host (Jira): the base of custom field types whose value is computed from the
// issue (getValueFromIssue): nothing is stored, so the writing members do nothing.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collections;
import java.util.Set;

public abstract class CalculatedCFType<T, S> extends AbstractCustomFieldType<T, S>
{
    public Set<Long> remove(CustomField field)
    {
        return Collections.emptySet();
    }

    public void validateFromParams(CustomFieldParams relevantParams, ErrorCollection errorCollectionToAddTo, FieldConfig config)
    {
    }

    public void createValue(CustomField field, Issue issue, T value)
    {
    }

    public void updateValue(CustomField field, Issue issue, T value)
    {
    }

    public T getValueFromCustomFieldParams(CustomFieldParams parameters) throws FieldValidationException
    {
        return null;
    }

    public Object getStringValueFromCustomFieldParams(CustomFieldParams parameters)
    {
        return null;
    }

    public T getDefaultValue(FieldConfig fieldConfig)
    {
        return null;
    }

    public void setDefaultValue(FieldConfig fieldConfig, T value)
    {
    }

    public String getChangelogValue(CustomField field, T value)
    {
        return null;
    }

    public abstract T getValueFromIssue(CustomField field, Issue issue);
}
