// Stand-in for the host (Jira): orders issues, or rows of the Issue entity, by key: by project key,
// then by number ("ABC-9" before "ABC-10").
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.issue.Issue;

import java.util.Comparator;

import org.ofbiz.core.entity.GenericValue;

public class IssueKeyComparator implements Comparator<Object>
{
    public static final IssueKeyComparator COMPARATOR = new IssueKeyComparator();

    public int compare(Object first, Object second)
    {
        String firstKey = key(first);
        String secondKey = key(second);
        int dash1 = firstKey.lastIndexOf('-');
        int dash2 = secondKey.lastIndexOf('-');
        int byProject = firstKey.substring(0, Math.max(dash1, 0)).compareTo(secondKey.substring(0, Math.max(dash2, 0)));
        if (byProject != 0 || dash1 < 0 || dash2 < 0)
        {
            return byProject != 0 ? byProject : firstKey.compareTo(secondKey);
        }
        return Long.compare(Long.parseLong(firstKey.substring(dash1 + 1)), Long.parseLong(secondKey.substring(dash2 + 1)));
    }

    private static String key(Object issue)
    {
        return issue instanceof Issue ? ((Issue) issue).getKey() : ((GenericValue) issue).getString("key");
    }
}
