// Stand-in for the host (Jira): a project.
package com.atlassian.jira.project;

import com.atlassian.jira.entity.WithId;
import com.atlassian.jira.util.Named;

import org.ofbiz.core.entity.GenericValue;

public interface Project extends Named, WithId
{
    Long getId();

    String getKey();

    String getName();

    /** The project's row of the entity engine. */
    GenericValue getGenericValue();

    /** The key of the project lead; the launcher's data names none. */
    default String getLeadUserKey()
    {
        return null;
    }
}
