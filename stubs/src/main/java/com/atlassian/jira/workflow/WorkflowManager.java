// Stand-in for the host (Jira): the workflows, by name; every issue follows the default workflow.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;

public interface WorkflowManager
{
    JiraWorkflow getWorkflow(String name);

    JiraWorkflow getWorkflow(Issue issue);
}
