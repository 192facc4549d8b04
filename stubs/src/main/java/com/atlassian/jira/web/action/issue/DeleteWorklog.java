// Stand-in for the host (Jira): the "delete worklog" action, on the worklog of the worklogId
// parameter. doDefault checks that the user may delete it; doValidation checks again through the
// WorklogService; doExecute deletes it and adjusts the issue's remaining estimate as the form asks
// ("auto", "new", "manual", "leave").
package com.atlassian.jira.web.action.issue;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.worklog.WorklogAdjustmentAmountResult;
import com.atlassian.jira.bc.issue.worklog.WorklogNewEstimateResult;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.mention.MentionService;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.action.issue.util.AttachmentHelper;

public class DeleteWorklog extends AbstractWorklogAction
{
    private final WorklogManager worklogManager;
    private Long worklogId;
    private Worklog worklog;
    private WorklogResult worklogResult;

    public DeleteWorklog(WorklogService worklogService, CommentService commentService, ProjectRoleManager projectRoleManager,
            JiraDurationUtils jiraDurationUtils, DateTimeFormatterFactory dateTimeFormatterFactory, FieldVisibilityManager fieldVisibilityManager,
            FieldLayoutManager fieldLayoutManager, RendererManager rendererManager, WorklogManager worklogManager, UserUtil userUtil,
            SubTaskManager subTaskManager, FieldScreenRendererFactory fieldScreenRendererFactory, FieldManager fieldManager,
            AttachmentHelper attachmentHelper, MentionService mentionService, JiraLicenseService jiraLicenseService)
    {
        // This stub keeps only the first five arguments and the WorklogManager and ignores the
        // other components, while Jira's DeleteWorklog hands them on to its base classes.
        super(worklogService, commentService, projectRoleManager, jiraDurationUtils, dateTimeFormatterFactory);
        this.worklogManager = worklogManager;
    }

    public String doDefault() throws Exception
    {
        JiraServiceContext context = getJiraServiceContext();
        Worklog stored = worklogId == null ? null : worklogService.getById(context, worklogId);
        if (stored == null || !worklogService.hasPermissionToDelete(context, stored))
        {
            addServiceErrors(context);
            return ERROR;
        }
        worklog = stored;
        return INPUT;
    }

    protected void doValidation()
    {
        JiraServiceContext context = getJiraServiceContext();
        if ("new".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklogResult = worklogService.validateDeleteWithNewEstimate(context, worklogId, getNewEstimate());
        }
        else if ("manual".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklogResult = worklogService.validateDeleteWithManuallyAdjustedEstimate(context, worklogId, getAdjustmentAmount());
        }
        else
        {
            worklogResult = worklogService.validateDelete(context, worklogId);
        }
        addServiceErrors(context);
        if (worklogResult != null && worklog == null)
        {
            worklog = worklogResult.getWorklog();
        }
    }

    protected String doExecute() throws Exception
    {
        getIssueObject();
        JiraServiceContext context = getJiraServiceContext();
        boolean deleted;
        if ("new".equalsIgnoreCase(getAdjustEstimate()))
        {
            deleted = worklogService.deleteWithNewRemainingEstimate(context, (WorklogNewEstimateResult) worklogResult, true);
        }
        else if ("manual".equalsIgnoreCase(getAdjustEstimate()))
        {
            deleted = worklogService.deleteWithManuallyAdjustedEstimate(context, (WorklogAdjustmentAmountResult) worklogResult, true);
        }
        else if ("leave".equalsIgnoreCase(getAdjustEstimate()))
        {
            deleted = worklogService.deleteAndRetainRemainingEstimate(context, worklogResult, true);
        }
        else
        {
            deleted = worklogService.deleteAndAutoAdjustRemainingEstimate(context, worklogResult, true);
        }
        addServiceErrors(context);
        if (!deleted || hasAnyErrors())
        {
            return ERROR;
        }
        return redirectToIssue();
    }

    /** The worklog to delete (still given once deleted). */
    public Worklog getWorklog()
    {
        if (worklog == null && worklogId != null)
        {
            worklog = worklogManager.getById(worklogId);
        }
        return worklog;
    }

    protected Issue getWorklogIssue()
    {
        return getWorklog() == null ? null : getWorklog().getIssue();
    }

    public Long getWorklogId()
    {
        return worklogId;
    }

    public void setWorklogId(Long worklogId)
    {
        this.worklogId = worklogId;
    }
}
