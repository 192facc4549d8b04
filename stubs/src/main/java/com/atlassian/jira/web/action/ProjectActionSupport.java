// Stand-in for the host (Jira): the base of the web actions that act on a selected project (the
// report pages among them): the project of the request parameter selectedProjectId.
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public class ProjectActionSupport extends JiraWebActionSupport
{
    private Long selectedProjectId;

    public Long getSelectedProjectId()
    {
        return selectedProjectId;
    }

    public void setSelectedProjectId(Long selectedProjectId)
    {
        this.selectedProjectId = selectedProjectId;
    }

    public Project getSelectedProject()
    {
        return selectedProjectId == null ? null : ComponentAccessor.getProjectManager().getProjectObj(selectedProjectId);
    }

    public ApplicationUser getLoggedInApplicationUser()
    {
        return getLoggedInUser();
    }
}
