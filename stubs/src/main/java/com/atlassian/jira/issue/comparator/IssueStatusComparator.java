// Stand-in for the host (Jira): orders issues by status.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

public class IssueStatusComparator extends IssueConstantComparator
{
    IssueConstant constant(Issue issue)
    {
        return issue.getStatusObject();
    }
}
