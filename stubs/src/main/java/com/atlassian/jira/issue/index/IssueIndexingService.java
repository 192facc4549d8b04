// Stand-in for the host (Jira): keeps the search index of issues. The stand-in searches the
// entity engine's rows directly, so it keeps no index: there is nothing to re-index.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

public class IssueIndexingService
{
    public void reIndex(Issue issue) throws IndexException
    {
    }
}
