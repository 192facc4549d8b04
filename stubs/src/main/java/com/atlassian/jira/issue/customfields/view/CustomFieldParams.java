// Stand-in for the host (Jira): the values of a custom field in a request, by key.
package com.atlassian.jira.issue.customfields.view;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;
import java.util.Set;

public interface CustomFieldParams
{
    CustomField getCustomField();

    Set<String> getAllKeys();

    Collection getAllValues();

    Collection getValuesForKey(String key);
}
