// Stand-in for the host (Jira): a manager of the host's schemes.
package com.atlassian.jira.scheme;

import com.atlassian.jira.project.Project;

import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface SchemeManager
{
    Scheme createSchemeObject(String name, String description);

    List<GenericValue> getSchemes() throws GenericEntityException;

    List<GenericValue> getSchemes(GenericValue project) throws GenericEntityException;

    List<Scheme> getSchemeObjects();

    Scheme getSchemeObject(Long id);

    List<Project> getProjects(Scheme scheme);

    void updateScheme(Scheme scheme);

    Scheme copyScheme(Scheme scheme);

    void deleteScheme(Long id) throws GenericEntityException;

    void addSchemeToProject(Project project, Scheme scheme);

    void removeSchemesFromProject(Project project);

    List getEntities(GenericValue scheme) throws GenericEntityException;
}
