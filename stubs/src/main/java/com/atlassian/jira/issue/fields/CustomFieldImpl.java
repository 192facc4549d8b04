// Stand-in for the host (Jira): a custom field of a type, for every project and issue type (one
// configuration); its value on an issue is what its type gives.
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.CustomFieldParamsImpl;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomFieldImpl implements CustomField
{
    private final Long id;
    private final String name;
    private final CustomFieldType customFieldType;
    private final FieldConfig config = new FieldConfig()
    {
        public Long getId()
        {
            return id;
        }

        public CustomField getCustomField()
        {
            return CustomFieldImpl.this;
        }
    };

    public CustomFieldImpl(Long id, String name, CustomFieldType customFieldType)
    {
        this.id = id;
        this.name = name;
        this.customFieldType = customFieldType;
    }

    public String getId()
    {
        return "customfield_" + id;
    }

    public Long getIdAsLong()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public CustomFieldType getCustomFieldType()
    {
        return customFieldType;
    }

    public Object getValue(Issue issue)
    {
        return customFieldType.getValueFromIssue(this, issue);
    }

    /** The field's one configuration (its id is the field's). */
    public FieldConfig getRelevantConfig(Issue issue)
    {
        // The same configuration for every issue, unlike Jira, which picks it by the issue's
        // project and issue type.
        return config;
    }

    /**
     * The field's values among a request's parameters: "<field id>" gives the null key,
     * "<field id>:<key>" the key.
     */
    public CustomFieldParams getRelevantParams(Map<String, String[]> params)
    {
        Map<String, Collection<String>> relevant = new LinkedHashMap<String, Collection<String>>();
        params.forEach((name, values) -> {
            if (name.equals(getId()))
            {
                relevant.put(null, new ArrayList<String>(Arrays.asList(values)));
            }
            else if (name.startsWith(getId() + ":"))
            {
                relevant.put(name.substring(getId().length() + 1), new ArrayList<String>(Arrays.asList(values)));
            }
        });
        return new CustomFieldParamsImpl(this, relevant);
    }
}
