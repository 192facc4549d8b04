// Stand-in for the host (Jira): worklog values with the amount to take off the remaining estimate.
package com.atlassian.jira.bc.issue.worklog;

public interface WorklogAdjustmentAmountInputParameters extends WorklogInputParameters
{
    String getAdjustmentAmount();
}
