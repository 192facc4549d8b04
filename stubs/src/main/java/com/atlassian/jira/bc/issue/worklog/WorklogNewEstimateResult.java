// Stand-in for the host (Jira): a checked worklog with the issue's new remaining estimate.
package com.atlassian.jira.bc.issue.worklog;

public interface WorklogNewEstimateResult extends WorklogResult
{
    /** In seconds. */
    Long getNewEstimate();
}
