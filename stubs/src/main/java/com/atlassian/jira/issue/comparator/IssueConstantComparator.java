// Stand-in for the host (Jira): orders issues by one of their constants (issue type, status,
// priority, resolution) in the constants' own order; an issue without the constant comes first.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;

import java.util.Comparator;

abstract class IssueConstantComparator implements Comparator<Issue>
{
    abstract IssueConstant constant(Issue issue);

    @SuppressWarnings("unchecked")
    public int compare(Issue first, Issue second)
    {
        IssueConstant firstConstant = constant(first);
        IssueConstant secondConstant = constant(second);
        if (firstConstant == null || secondConstant == null)
        {
            return firstConstant == secondConstant ? 0 : firstConstant == null ? -1 : 1;
        }
        return firstConstant.compareTo(secondConstant);
    }
}
