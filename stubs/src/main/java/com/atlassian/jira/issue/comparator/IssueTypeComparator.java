// Stand-in for the host (Jira): orders issues by issue type.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

public class IssueTypeComparator extends IssueConstantComparator
{
    IssueConstant constant(Issue issue)
    {
        return issue.getIssueTypeObject();
    }
}
