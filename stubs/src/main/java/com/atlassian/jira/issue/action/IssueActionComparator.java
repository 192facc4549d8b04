// Stand-in for the host (Jira): orders issue tab entries by their time, oldest first.
package com.atlassian.jira.issue.action;

import com.atlassian.jira.plugin.issuetabpanel.IssueAction;

import java.util.Comparator;

public class IssueActionComparator implements Comparator<IssueAction>
{
    public int compare(IssueAction first, IssueAction second)
    {
        return first.getTimePerformed().compareTo(second.getTimePerformed());
    }
}
