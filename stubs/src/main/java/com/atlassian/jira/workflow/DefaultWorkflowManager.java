// Stand-in for the host (Jira): the workflows read from the stand-in's resources (workflows/*.xml);
// every issue follows "jira", the default workflow.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;

import com.opensymphony.workflow.loader.WorkflowLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultWorkflowManager implements WorkflowManager
{
    public static final String DEFAULT_WORKFLOW = "jira";

    private final Map<String, JiraWorkflow> workflows = new ConcurrentHashMap<String, JiraWorkflow>();

    public JiraWorkflow getWorkflow(String name)
    {
        return workflows.computeIfAbsent(name, key -> {
            try
            {
                return new JiraWorkflow(key, WorkflowLoader.load(DefaultWorkflowManager.class.getResource("/workflows/" + key + ".xml")));
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Cannot load the workflow " + key, e);
            }
        });
    }

    public JiraWorkflow getWorkflow(Issue issue)
    {
        return getWorkflow(DEFAULT_WORKFLOW);
    }
}
