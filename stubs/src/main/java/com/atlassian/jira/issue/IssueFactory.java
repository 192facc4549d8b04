// Stand-in for the host (Jira): makes issue objects.
package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericValue;

public interface IssueFactory
{
    /** A new issue, not stored yet. */
    MutableIssue getIssue();

    /** The issue of a row of the "Issue" entity. */
    MutableIssue getIssue(GenericValue issueGV);
}
