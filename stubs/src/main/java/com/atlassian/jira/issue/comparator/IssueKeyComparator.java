// Stand-in for the host (Jira): orders issue rows by key: project key, then issue number.
package com.atlassian.jira.issue.comparator;

import java.util.Comparator;

import org.ofbiz.core.entity.GenericValue;

public class IssueKeyComparator implements Comparator<GenericValue>
{
    public static final Comparator<GenericValue> COMPARATOR = new IssueKeyComparator();

    public int compare(GenericValue first, GenericValue second)
    {
        String firstKey = first.getString("key");
        String secondKey = second.getString("key");
        String firstProject = firstKey.substring(0, firstKey.lastIndexOf('-'));
        String secondProject = secondKey.substring(0, secondKey.lastIndexOf('-'));
        int byProject = firstProject.compareTo(secondProject);
        return byProject != 0 ? byProject
                : Long.compare(Long.parseLong(firstKey.substring(firstKey.lastIndexOf('-') + 1)),
                        Long.parseLong(secondKey.substring(secondKey.lastIndexOf('-') + 1)));
    }
}
