// Stand-in for the host (Jira): a project of the launcher's data file.
package com.atlassian.jira.project;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.Collections;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public class ProjectImpl implements Project
{
    private final Long id;
    private final String key;
    private final String name;

    public ProjectImpl(Long id, String key, String name)
    {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public Long getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Fetched by id per call, null without a row; Jira's keeps the row it was built from.
     */
    public GenericValue getGenericValue()
    {
        List<GenericValue> rows = ComponentAccessor.getComponent(OfBizDelegator.class).findByAnd("Project", Collections.singletonMap("id", id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public String toString()
    {
        return key;
    }
}
