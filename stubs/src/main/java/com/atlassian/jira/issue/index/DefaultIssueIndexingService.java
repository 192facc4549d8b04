// Stand-in for the host (Jira): the stand-in has no search index (searches read the entity engine),
// so re-indexing only counts, by issue id, the times an issue was asked for.
package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultIssueIndexingService implements IssueIndexingService
{
    private final Map<Long, Integer> reIndexed = new ConcurrentHashMap<Long, Integer>();

    public void reIndex(Issue issue) throws IndexException
    {
        reIndexed.merge(issue.getId(), 1, Integer::sum);
    }

    public int getReIndexCount(Long issueId)
    {
        return reIndexed.getOrDefault(issueId, 0);
    }
}
