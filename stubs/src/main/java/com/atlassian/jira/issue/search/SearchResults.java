// Stand-in for the host (Jira): one page of a search's issues, with where it starts and the number
// of issues that the whole search found.
package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResults
{
    private final List<Issue> issues;
    private final int total;
    private final int max;
    private final int start;

    /**
     * @param issues the issues of the page
     * @param totalIssueCount the number of issues of the whole search
     * @param maxIssueCount the page size asked for; -1 for no limit
     * @param startIndex the index of the page's first issue in the whole search
     */
    public SearchResults(List<Issue> issues, int totalIssueCount, int maxIssueCount, int startIndex)
    {
        this.issues = Collections.unmodifiableList(new ArrayList<Issue>(issues));
        this.total = totalIssueCount;
        this.max = maxIssueCount;
        this.start = startIndex;
    }

    public List<Issue> getIssues()
    {
        return issues;
    }

    public int getTotal()
    {
        return total;
    }

    /** The index just past the page's last issue. */
    public int getEnd()
    {
        return start + issues.size();
    }
}
