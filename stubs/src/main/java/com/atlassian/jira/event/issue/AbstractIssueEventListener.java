// Stand-in for the host (Jira): the base of the listeners of issue events: the listener manager hands each issue event
// to workflowEvent.
package com.atlassian.jira.event.issue;

import com.atlassian.jira.event.JiraListener;

public abstract class AbstractIssueEventListener implements JiraListener
{
    /**
     * Empty here; Jira dispatches by event type.
     */
    public void workflowEvent(IssueEvent event)
    {
    }

    public boolean isInternal()
    {
        return false;
    }
}
