// Stand-in for the host (Jira): the transitions that the logged-in user may take on an issue.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.Issue;

import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.Collection;

public interface IssueWorkflowManager
{
    /** The actions of the issue's current step (and global actions) whose conditions pass. */
    Collection<ActionDescriptor> getAvailableActions(Issue issue);

    boolean isValidAction(Issue issue, int actionId);
}
