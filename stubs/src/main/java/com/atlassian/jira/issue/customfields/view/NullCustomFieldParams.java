// Stand-in for the host (Jira): the values of a custom field that a request does not carry.
package com.atlassian.jira.issue.customfields.view;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class NullCustomFieldParams implements CustomFieldParams
{
    public CustomField getCustomField()
    {
        return null;
    }

    public Set<String> getAllKeys()
    {
        return Collections.emptySet();
    }

    public Collection getAllValues()
    {
        return Collections.emptyList();
    }

    public Collection getValuesForKey(String key)
    {
        return null;
    }
}
