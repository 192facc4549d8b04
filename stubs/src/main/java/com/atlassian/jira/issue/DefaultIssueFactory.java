// Stand-in for the host (Jira): makes issue objects of the in-memory issue store.
package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericValue;

public class DefaultIssueFactory implements IssueFactory
{
    private final DefaultIssueManager issueManager;

    public DefaultIssueFactory(DefaultIssueManager issueManager)
    {
        this.issueManager = issueManager;
    }

    public MutableIssue getIssue()
    {
        return issueManager.newIssue();
    }

    public MutableIssue getIssue(GenericValue issueGV)
    {
        return issueManager.toIssue(issueGV);
    }
}
