// Stand-in for the host (Jira): whether issues changed by the current thread are reindexed. The
// stand-in keeps no index: the setting is only kept.
package com.atlassian.jira.util;

public class ImportUtils
{
    private static final ThreadLocal<Boolean> INDEX_ISSUES = ThreadLocal.withInitial(() -> Boolean.TRUE);

    public static boolean isIndexIssues()
    {
        return INDEX_ISSUES.get();
    }

    public static void setIndexIssues(boolean indexIssues)
    {
        INDEX_ISSUES.set(indexIssues);
    }
}
