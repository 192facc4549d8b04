// Stand-in for the host (Jira): the values of a custom field in a request, by key (the part of the
// parameter name after "<field id>:"; null for the parameter named by the field id alone).
package com.atlassian.jira.issue.customfields.view;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CustomFieldParamsImpl implements CustomFieldParams
{
    private final CustomField customField;
    private final Map<String, Collection<String>> parameters = new LinkedHashMap<String, Collection<String>>();

    public CustomFieldParamsImpl(CustomField customField, Map<String, ? extends Collection<String>> parameters)
    {
        this.customField = customField;
        parameters.forEach((key, values) -> this.parameters.put(key, new ArrayList<String>(values)));
    }

    public CustomField getCustomField()
    {
        return customField;
    }

    public Set<String> getAllKeys()
    {
        return parameters.keySet();
    }

    public Collection getAllValues()
    {
        Collection<String> values = new ArrayList<String>();
        parameters.values().forEach(values::addAll);
        return values;
    }

    /** The values of the key, or null when the request has none. */
    public Collection getValuesForKey(String key)
    {
        return parameters.get(key);
    }
}
