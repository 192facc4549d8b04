// Stand-in for the host (Jira): the base of the page that lists the schemes of a scheme manager, with the projects of each.
package com.atlassian.jira.scheme;

import com.atlassian.jira.project.Project;

import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;

public abstract class AbstractViewSchemes extends AbstractSchemeAwareAction
{
    public List<Scheme> getSchemeObjects()
    {
        return getSchemeManager().getSchemeObjects();
    }

    public List<Project> getProjects(Scheme scheme) throws GenericEntityException
    {
        return getSchemeManager().getProjects(scheme);
    }
}
