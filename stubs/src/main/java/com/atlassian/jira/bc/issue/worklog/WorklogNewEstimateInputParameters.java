// Stand-in for the host (Jira): worklog values with the issue's new remaining estimate.
package com.atlassian.jira.bc.issue.worklog;

public interface WorklogNewEstimateInputParameters extends WorklogInputParameters
{
    String getNewEstimate();
}
