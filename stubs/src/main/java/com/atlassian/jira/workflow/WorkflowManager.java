// Stand-in for the host (Jira): the workflows, by name.
// makeWorkflow hands out the OSWorkflow engine over them, run by a user.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;

import com.opensymphony.workflow.Workflow;

public interface WorkflowManager
{
    JiraWorkflow getWorkflow(String name);

    JiraWorkflow getWorkflow(Issue issue);

    /** The workflow engine, run by the user of that name (null: anonymous). */
    Workflow makeWorkflow(String userName);

    /** Adds a workflow under its name (one of that name stays as it is). */
    void createWorkflow(String name, com.opensymphony.workflow.loader.WorkflowDescriptor descriptor);
}
