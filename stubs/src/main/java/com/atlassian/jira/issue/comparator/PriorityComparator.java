// Stand-in for the host (Jira): orders issues by priority.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

public class PriorityComparator extends IssueConstantComparator
{
    IssueConstant constant(Issue issue)
    {
        return issue.getPriorityObject();
    }
}
