// Stand-in for the host (Jira): the "edit worklog" action, on the worklog of the worklogId
// parameter. doDefault fills the form from the worklog when the user may edit it; doValidation
// checks the form through the WorklogService; doExecute stores the new values and adjusts the
// issue's remaining estimate as the form asks ("auto", "new", "leave").
package com.atlassian.jira.web.action.issue;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogNewEstimateResult;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.Issue;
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

public class UpdateWorklog extends AbstractWorklogAction
{
    private Long worklogId;
    private Worklog storedWorklog;
    private WorklogResult worklogResult;
    private Worklog worklog;

    public UpdateWorklog(WorklogService worklogService, CommentService commentService, ProjectRoleManager projectRoleManager,
            JiraDurationUtils jiraDurationUtils, DateTimeFormatterFactory dateTimeFormatterFactory, FieldVisibilityManager fieldVisibilityManager,
            FieldLayoutManager fieldLayoutManager, RendererManager rendererManager, UserUtil userUtil, SubTaskManager subTaskManager,
            FieldScreenRendererFactory fieldScreenRendererFactory, FieldManager fieldManager, AttachmentHelper attachmentHelper,
            MentionService mentionService, JiraLicenseService jiraLicenseService)
    {
        // Only the first five arguments reach the base class here and the others are ignored,
        // unlike Jira's action, which passes its further components on to its base class as well.
        super(worklogService, commentService, projectRoleManager, jiraDurationUtils, dateTimeFormatterFactory);
    }

    public String doDefault() throws Exception
    {
        JiraServiceContext context = getJiraServiceContext();
        Worklog stored = worklogId == null ? null : worklogService.getById(context, worklogId);
        if (stored == null || !worklogService.hasPermissionToUpdate(context, stored))
        {
            addServiceErrors(context);
            return ERROR;
        }
        storedWorklog = stored;
        setTimeLogged(jiraDurationUtils.getShortFormattedDuration(stored.getTimeSpent()));
        setStartDate(getDateTimeFormatter().format(stored.getStartDate()));
        setComment(stored.getComment());
        setCommentLevel(commentLevelOf(stored));
        return INPUT;
    }

    protected void doValidation()
    {
        JiraServiceContext context = getJiraServiceContext();
        WorklogInputParametersImpl.Builder builder = inputBuilder(worklogId);
        if ("new".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklogResult = worklogService.validateUpdateWithNewEstimate(context, builder.newEstimate(getNewEstimate()).buildNewEstimate());
        }
        else
        {
            worklogResult = worklogService.validateUpdate(context, builder.build());
        }
        addServiceErrors(context);
    }

    protected String doExecute() throws Exception
    {
        JiraServiceContext context = getJiraServiceContext();
        if ("new".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklog = worklogService.updateWithNewRemainingEstimate(context, (WorklogNewEstimateResult) worklogResult, true);
        }
        else if ("leave".equalsIgnoreCase(getAdjustEstimate()))
        {
            worklog = worklogService.updateAndRetainRemainingEstimate(context, worklogResult, true);
        }
        else
        {
            worklog = worklogService.updateAndAutoAdjustRemainingEstimate(context, worklogResult, true);
        }
        addServiceErrors(context);
        if (worklog == null || hasAnyErrors())
        {
            return ERROR;
        }
        return redirectToIssue();
    }

    /** The stored worklog; once checked, its new values; once stored, the stored result. */
    public Worklog getWorklog()
    {
        if (worklog != null)
        {
            return worklog;
        }
        if (worklogResult != null)
        {
            return worklogResult.getWorklog();
        }
        if (storedWorklog == null && worklogId != null)
        {
            storedWorklog = ComponentAccessor.getWorklogManager().getById(worklogId);
        }
        return storedWorklog;
    }

    protected Issue getWorklogIssue()
    {
        Worklog stored = worklogId == null ? null : ComponentAccessor.getWorklogManager().getById(worklogId);
        return stored == null ? null : stored.getIssue();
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
