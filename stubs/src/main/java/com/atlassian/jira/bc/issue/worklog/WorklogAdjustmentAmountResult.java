// Stand-in for the host (Jira): a checked worklog with the amount to adjust the estimate by.
package com.atlassian.jira.bc.issue.worklog;

public interface WorklogAdjustmentAmountResult extends WorklogResult
{
    /** In seconds. */
    Long getAdjustmentAmount();
}
