// Stand-in for the host (Jira): checks and stores worklogs for a user. The validate* calls put
// their errors in the service context and give null when a check fails; the create/update/delete
// calls take what a validate call gave.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;

import java.util.List;

public interface WorklogService
{
    WorklogResult validateCreate(JiraServiceContext jiraServiceContext, WorklogInputParameters params);

    WorklogNewEstimateResult validateCreateWithNewEstimate(JiraServiceContext jiraServiceContext, WorklogNewEstimateInputParameters params);

    WorklogAdjustmentAmountResult validateCreateWithManuallyAdjustedEstimate(JiraServiceContext jiraServiceContext,
            WorklogAdjustmentAmountInputParameters params);

    Worklog createAndAutoAdjustRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);

    Worklog createAndRetainRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);

    Worklog createWithNewRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogNewEstimateResult worklogNewEstimateResult,
            boolean dispatchEvent);

    Worklog createWithManuallyAdjustedEstimate(JiraServiceContext jiraServiceContext, WorklogAdjustmentAmountResult worklogAdjustmentAmountResult,
            boolean dispatchEvent);

    WorklogResult validateUpdate(JiraServiceContext jiraServiceContext, WorklogInputParameters params);

    WorklogNewEstimateResult validateUpdateWithNewEstimate(JiraServiceContext jiraServiceContext, WorklogNewEstimateInputParameters params);

    Worklog updateAndAutoAdjustRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);

    Worklog updateAndRetainRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);

    Worklog updateWithNewRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogNewEstimateResult worklogNewEstimateResult,
            boolean dispatchEvent);

    WorklogResult validateDelete(JiraServiceContext jiraServiceContext, Long worklogId);

    WorklogNewEstimateResult validateDeleteWithNewEstimate(JiraServiceContext jiraServiceContext, Long worklogId, String newEstimate);

    WorklogAdjustmentAmountResult validateDeleteWithManuallyAdjustedEstimate(JiraServiceContext jiraServiceContext, Long worklogId,
            String adjustmentAmount);

    boolean deleteAndAutoAdjustRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);

    boolean deleteAndRetainRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogResult worklogResult, boolean dispatchEvent);

    boolean deleteWithNewRemainingEstimate(JiraServiceContext jiraServiceContext, WorklogNewEstimateResult worklogNewEstimateResult,
            boolean dispatchEvent);

    boolean deleteWithManuallyAdjustedEstimate(JiraServiceContext jiraServiceContext, WorklogAdjustmentAmountResult worklogAdjustmentAmountResult,
            boolean dispatchEvent);

    /** The worklog, when the user may see it. */
    Worklog getById(JiraServiceContext jiraServiceContext, Long id);

    List<Worklog> getByIssueVisibleToUser(JiraServiceContext jiraServiceContext, Issue issue);

    boolean isTimeTrackingEnabled();

    boolean hasPermissionToCreate(JiraServiceContext jiraServiceContext, Issue issue, boolean isEditableCheckRequired);

    boolean hasPermissionToUpdate(JiraServiceContext jiraServiceContext, Worklog worklog);

    boolean hasPermissionToDelete(JiraServiceContext jiraServiceContext, Worklog worklog);
}
