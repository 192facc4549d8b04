// Stand-in for the host (Jira): orders issues by resolution.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

public class ResolutionComparator extends IssueConstantComparator
{
    IssueConstant constant(Issue issue)
    {
        return issue.getResolutionObject();
    }
}
