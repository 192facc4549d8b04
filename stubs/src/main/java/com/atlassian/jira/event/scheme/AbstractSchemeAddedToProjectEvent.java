// Stand-in for the host (Jira): a scheme was associated with a project.
package com.atlassian.jira.event.scheme;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public class AbstractSchemeAddedToProjectEvent extends AbstractSchemeEvent
{
    private final Project project;

    public AbstractSchemeAddedToProjectEvent(Scheme scheme, Project project)
    {
        super(scheme);
        this.project = project;
    }

}
