// Stand-in for the host (Jira): makes project objects.
package com.atlassian.jira.project;

import org.ofbiz.core.entity.GenericValue;

public interface ProjectFactory
{
    /** The project of a row of the "Project" entity. */
    Project getProject(GenericValue projectGV);
}
