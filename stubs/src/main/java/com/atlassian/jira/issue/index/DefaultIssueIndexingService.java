// Stand-in for the host (Jira): the stand-in has no search index (searches read the entity engine),
// so re-indexing does nothing.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

public class DefaultIssueIndexingService implements IssueIndexingService
{
    public void reIndex(Issue issue) throws IndexException
    {
    }
}
