// Stand-in for the host (Jira): helpers on issues.
package com.atlassian.jira.issue;

import com.atlassian.jira.util.Predicate;

import java.util.Collection;
import java.util.Iterator;

public class IssueUtils
{
    /** Removes from the collection the issues that the predicate matches. */
    public static void filterIssues(Collection<? extends Issue> issues, Predicate<Issue> predicate)
    {
        for (Iterator<? extends Issue> iterator = issues.iterator(); iterator.hasNext();)
        {
            if (predicate.evaluate(iterator.next()))
            {
                iterator.remove();
            }
        }
    }
}
