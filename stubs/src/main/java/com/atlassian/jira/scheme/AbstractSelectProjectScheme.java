// Stand-in for the host (Jira): the base of the action by which a project (projectId) selects its schemes (schemeIds):
// doDefault preselects the schemes the project has (none: the empty value, as the form's "None"),
// execute puts the selected ones in their place and goes back to the project.
package com.atlassian.jira.scheme;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public abstract class AbstractSelectProjectScheme extends AbstractSchemeAwareAction
{
    private Long projectId;
    private String[] schemeIds = new String[0];

    public Project getProject()
    {
        return ComponentAccessor.getProjectManager().getProjectObj(projectId);
    }

    @Override
    public String doDefault() throws Exception
    {
        List<GenericValue> schemes = getSchemeManager().getSchemes(getProject().getGenericValue());
        schemeIds = schemes.isEmpty() ? new String[] { "" } : schemes.stream().map(scheme -> String.valueOf(scheme.getLong("id"))).toArray(String[]::new);
        return INPUT;
    }

    @Override
    protected void doValidation()
    {
        if (projectId == null || getProject() == null)
        {
            addErrorMessage(getText("admin.errors.project.does.not.exist"));
        }
    }

    @Override
    protected String doExecute() throws Exception
    {
        Project project = getProject();
        getSchemeManager().removeSchemesFromProject(project);
        for (String schemeId : schemeIds)
        {
            if (!schemeId.isEmpty())
            {
                getSchemeManager().addSchemeToProject(project, getSchemeManager().getSchemeObject(Long.valueOf(schemeId)));
            }
        }
        return getRedirect("/plugins/servlet/project-config/" + project.getKey() + "/summary");
    }

    public Collection<GenericValue> getSchemes() throws GenericEntityException
    {
        return getSchemeManager().getSchemes();
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public void setProjectId(Long projectId)
    {
        this.projectId = projectId;
    }

    public String[] getSchemeIds()
    {
        return schemeIds;
    }

    public void setSchemeIds(String[] schemeIds)
    {
        this.schemeIds = schemeIds;
    }
}
