// Stand-in for the host (Jira): the base of a project operation, with its module descriptor.
package com.atlassian.jira.plugin.projectoperation;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.project.Project;

public abstract class AbstractPluggableProjectOperation implements PluggableProjectOperation
{
    protected ProjectOperationModuleDescriptor descriptor;

    public void init(ProjectOperationModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public abstract String getHtml(Project project, User user);

    public abstract boolean showOperation(Project project, User user);
}
