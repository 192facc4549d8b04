// Stand-in for the host (Jira): the request and project a web fragment is shown for.
package com.atlassian.jira.plugin.webfragment.model;

import com.atlassian.jira.project.Project;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JiraHelper
{
    /**
     * Unlike Jira's, this stub has no getRequest, so the request is never given out.
     */
    private final HttpServletRequest request;
    private final Project project;
    private final Map<String, Object> params;

    public JiraHelper(HttpServletRequest request, Project project, Map<String, Object> params)
    {
        this.request = request;
        this.project = project;
        this.params = params;
    }

    public JiraHelper(HttpServletRequest request, Project project)
    {
        this(request, project, new HashMap<String, Object>());
    }

    public Project getProject()
    {
        return project;
    }

    public Map<String, Object> getContextParams()
    {
        return params;
    }
}
