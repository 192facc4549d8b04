// Stand-in for the host (Jira): makes worklog results.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.worklog.Worklog;

public final class WorklogResultFactory
{
    private WorklogResultFactory()
    {
    }

    public static WorklogResult create(Worklog worklog, boolean editableCheckRequired)
    {
        return new Result(worklog, editableCheckRequired, null, null);
    }

    public static WorklogNewEstimateResult createNewEstimate(Worklog worklog, Long newEstimate, boolean editableCheckRequired)
    {
        return new Result(worklog, editableCheckRequired, newEstimate, null);
    }

    public static WorklogAdjustmentAmountResult createAdjustmentAmount(Worklog worklog, Long adjustmentAmount, boolean editableCheckRequired)
    {
        return new Result(worklog, editableCheckRequired, null, adjustmentAmount);
    }

    private static final class Result implements WorklogNewEstimateResult, WorklogAdjustmentAmountResult
    {
        private final Worklog worklog;
        private final boolean editableCheckRequired;
        private final Long newEstimate;
        private final Long adjustmentAmount;

        Result(Worklog worklog, boolean editableCheckRequired, Long newEstimate, Long adjustmentAmount)
        {
            this.worklog = worklog;
            this.editableCheckRequired = editableCheckRequired;
            this.newEstimate = newEstimate;
            this.adjustmentAmount = adjustmentAmount;
        }

        public Worklog getWorklog()
        {
            return worklog;
        }

        public boolean isEditableCheckRequired()
        {
            return editableCheckRequired;
        }

        public Long getNewEstimate()
        {
            return newEstimate;
        }

        public Long getAdjustmentAmount()
        {
            return adjustmentAmount;
        }
    }
}
