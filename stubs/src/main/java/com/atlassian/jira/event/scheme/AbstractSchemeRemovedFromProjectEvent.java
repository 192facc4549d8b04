// Stand-in for the host (Jira): a scheme was taken from a project.
package com.atlassian.jira.event.scheme;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;

public class AbstractSchemeRemovedFromProjectEvent extends AbstractSchemeEvent
{
    private final Project project;

    public AbstractSchemeRemovedFromProjectEvent(Scheme scheme, Project project)
    {
        super(scheme);
        this.project = project;
    }

}
