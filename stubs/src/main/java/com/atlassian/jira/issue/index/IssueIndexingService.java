// Stand-in for the host (Jira): brings the search index of issues up to date.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

public interface IssueIndexingService
{
    void reIndex(Issue issue) throws IndexException;
}
