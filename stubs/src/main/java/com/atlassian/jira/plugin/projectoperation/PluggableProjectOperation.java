// Stand-in for the host (Jira): an operation shown on a project's administration page.
package com.atlassian.jira.plugin.projectoperation;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface PluggableProjectOperation
{
    void init(ProjectOperationModuleDescriptor descriptor);

    String getHtml(Project project, ApplicationUser user);

    boolean showOperation(Project project, ApplicationUser user);
}
