// Stand-in for the host (Jira): which page of results to give: from start, at most max (-1: all).
package com.atlassian.jira.web.bean;

public class PagerFilter
{
    private int start;
    private int max;

    public PagerFilter(int max)
    {
        this(0, max);
    }

    public PagerFilter(int start, int max)
    {
        this.start = Math.max(0, start);
        this.max = max;
    }

    /** Every result. */
    public static PagerFilter getUnlimitedFilter()
    {
        return new PagerFilter(-1);
    }

    public int getStart()
    {
        return start;
    }

    /** The page size; -1 (or any number below 0) for no limit. */
    public int getMax()
    {
        return max;
    }
}
