// Stand-in for the host (Jira): the "log work" action. doDefault checks that the user may log work
// on the issue; doValidation checks the form through the WorklogService; doExecute creates the
// worklog and adjusts the issue's remaining estimate as the form asks ("auto", "new", "manual",
// "leave"), then sends the browser to the issue.
package com.atlassian.jira.web.action.issue;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.worklog.WorklogAdjustmentAmountResult;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogNewEstimateResult;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.mention.MentionService;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.action.issue.util.AttachmentHelper;

import java.util.Date;

public class CreateWorklog extends AbstractWorklogAction
{
    private WorklogResult worklogResult;
    private Worklog worklog;

    public CreateWorklog(WorklogService worklogService, CommentService commentService, ProjectRoleManager projectRoleManager,
            JiraDurationUtils jiraDurationUtils, DateTimeFormatterFactory dateTimeFormatterFactory, FieldVisibilityManager fieldVisibilityManager,
            FieldLayoutManager fieldLayoutManager, RendererManager rendererManager, UserUtil userUtil,
            FieldScreenRendererFactory fieldScreenRendererFactory, FieldManager fieldManager, SubTaskManager subTaskManager,
            AttachmentHelper attachmentHelper, MentionService mentionService, JiraLicenseService jiraLicenseService)
    {
        // This stub keeps only the first five arguments and ignores the field, renderer, user,
        // screen, sub-task, attachment, mention and license components, while Jira's CreateWorklog
        // hands them on to its base classes.
        super(worklogService, commentService, projectRoleManager, jiraDurationUtils, dateTimeFormatterFactory);
    }

    public String doDefault() throws Exception
    {
        if (getIssueObject() == null)
        {
            addErrorMessage(getText("issue.wasdeleted"));
            return ERROR;
        }
        JiraServiceContext context = getJiraServiceContext();
        if (!worklogService.hasPermissionToCreate(context, getIssueObject(), true))
        {
            addServiceErrors(context);
            return ERROR;
        }
        if (getStartDate() == null)
        {
            setStartDate(getDateTimeFormatter().format(new Date()));
        }
        return INPUT;
    }

    protected void doValidation()
    {
        if (getIssueObject() == null)
        {
            addErrorMessage(getText("issue.wasdeleted"));
            return;
        }
        JiraServiceContext context = getJiraServiceContext();
        WorklogInputParametersImpl.Builder builder = inputBuilder(null);
        if ("new".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklogResult = worklogService.validateCreateWithNewEstimate(context, builder.newEstimate(getNewEstimate()).buildNewEstimate());
        }
        else if ("manual".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklogResult = worklogService.validateCreateWithManuallyAdjustedEstimate(context,
                    builder.adjustmentAmount(getAdjustmentAmount()).buildAdjustmentAmount());
        }
        else
        {
            worklogResult = worklogService.validateCreate(context, builder.build());
        }
        addServiceErrors(context);
    }

    protected String doExecute() throws Exception
    {
        JiraServiceContext context = getJiraServiceContext();
        if ("new".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklog = worklogService.createWithNewRemainingEstimate(context, (WorklogNewEstimateResult) worklogResult, true);
        }
        else if ("manual".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklog = worklogService.createWithManuallyAdjustedEstimate(context, (WorklogAdjustmentAmountResult) worklogResult, true);
        }
        else if ("leave".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklog = worklogService.createAndRetainRemainingEstimate(context, worklogResult, true);
        }
        else
        {
            worklog = worklogService.createAndAutoAdjustRemainingEstimate(context, worklogResult, true);
        }
        addServiceErrors(context);
        if (worklog == null || hasAnyErrors())
        {
            return ERROR;
        }
        return redirectToIssue();
    }

    /** The created worklog; before that, the checked one. */
    public Worklog getWorklog()
    {
        return worklog != null ? worklog : worklogResult == null ? null : worklogResult.getWorklog();
    }
}
