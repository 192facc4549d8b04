// Stand-in for the host (Jira): what the host's worklog actions share: the issue (by its id or
// key), the form's values, and the service context (the action is its error collection).
package com.atlassian.jira.web.action.issue;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.visibility.Visibilities;
import com.atlassian.jira.bc.issue.visibility.Visibility;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import java.io.IOException;
import java.util.Date;

public abstract class AbstractWorklogAction extends JiraWebActionSupport
{
    protected final WorklogService worklogService;
    protected final CommentService commentService;
    protected final ProjectRoleManager projectRoleManager;
    protected final JiraDurationUtils jiraDurationUtils;
    protected final DateTimeFormatterFactory dateTimeFormatterFactory;
    private Long id;
    private String key;
    private MutableIssue issue;
    private String timeLogged;
    private String startDate;
    private String comment;
    private String commentLevel;
    private String adjustEstimate = "auto";
    private String newEstimate;
    private String adjustmentAmount;

    protected AbstractWorklogAction(WorklogService worklogService, CommentService commentService, ProjectRoleManager projectRoleManager,
            JiraDurationUtils jiraDurationUtils, DateTimeFormatterFactory dateTimeFormatterFactory)
    {
        this.worklogService = worklogService;
        this.commentService = commentService;
        this.projectRoleManager = projectRoleManager;
        this.jiraDurationUtils = jiraDurationUtils;
        this.dateTimeFormatterFactory = dateTimeFormatterFactory;
    }

    /** The worklog that the action shows, checks or stores. */
    public abstract Worklog getWorklog();

    /** The issue named by the id or key parameter, else the issue of the action's worklog. */
    public MutableIssue getIssueObject()
    {
        if (issue == null)
        {
            IssueManager issueManager = ComponentAccessor.getIssueManager();
            if (id != null)
            {
                issue = issueManager.getIssueObject(id);
            }
            else if (key != null)
            {
                issue = issueManager.getIssueObject(key);
            }
            else
            {
                Issue worklogIssue = getWorklogIssue();
                issue = worklogIssue == null ? null : issueManager.getIssueObject(worklogIssue.getId());
            }
        }
        return issue;
    }

    /** The issue of the worklog that the request names, when it names no issue. */
    protected Issue getWorklogIssue()
    {
        return null;
    }

    public JiraServiceContext getJiraServiceContext()
    {
        return new JiraServiceContextImpl(getLoggedInUser(), this);
    }

    public ApplicationUser getLoggedInApplicationUser()
    {
        return getLoggedInUser();
    }

    public DateTimeFormatter getDateTimeFormatter()
    {
        return dateTimeFormatterFactory.formatter().forLoggedInUser().withStyle(DateTimeStyle.DATE_TIME_PICKER);
    }

    /** The values of the form, for the service. */
    protected WorklogInputParametersImpl.Builder inputBuilder(Long worklogId)
    {
        return WorklogInputParametersImpl.issue(getIssueObject()).worklogId(worklogId).timeSpent(timeLogged).startDate(getParsedStartDate())
                .comment(comment).visibility(getVisibility());
    }

    /** The start date of the form, or null (with an error) when it cannot be read. */
    protected Date getParsedStartDate()
    {
        if (startDate == null || startDate.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return getDateTimeFormatter().parse(startDate.trim());
        }
        catch (IllegalArgumentException e)
        {
            addError("startDate", e.getMessage());
            return null;
        }
    }

    /** The comment level of the form: "group:<name>", "role:<id>", or empty for everyone. */
    protected Visibility getVisibility()
    {
        if (commentLevel == null || commentLevel.trim().isEmpty())
        {
            return Visibilities.publicVisibility();
        }
        if (commentLevel.startsWith("role:"))
        {
            try
            {
                return Visibilities.roleVisibility(Long.valueOf(commentLevel.substring("role:".length())));
            }
            catch (NumberFormatException e)
            {
                addError("commentLevel", "No project role " + commentLevel);
                return Visibilities.publicVisibility();
            }
        }
        return Visibilities.groupVisibility(commentLevel.startsWith("group:") ? commentLevel.substring("group:".length()) : commentLevel);
    }

    /** The comment level of a worklog, as the form writes it. */
    protected static String commentLevelOf(Worklog worklog)
    {
        if (worklog.getGroupLevel() != null)
        {
            return "group:" + worklog.getGroupLevel();
        }
        return worklog.getRoleLevelId() != null ? "role:" + worklog.getRoleLevelId() : "";
    }

    /** Adds the errors of a service call whose context had its own error collection. */
    protected void addServiceErrors(JiraServiceContext context)
    {
        ErrorCollection errors = context.getErrorCollection();
        if (errors != this)
        {
            addErrorCollection(errors);
        }
    }

    /** Where the browser goes once the worklog is stored: the issue. */
    protected String redirectToIssue() throws IOException
    {
        return getRedirect("/browse/" + getIssueObject().getKey());
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getKey()
    {
        if (key == null && getIssueObject() != null)
        {
            return getIssueObject().getKey();
        }
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getTimeLogged()
    {
        return timeLogged;
    }

    public void setTimeLogged(String timeLogged)
    {
        this.timeLogged = timeLogged;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setCommentLevel(String commentLevel)
    {
        this.commentLevel = commentLevel;
    }

    /** "auto", "new", "manual" or "leave". */
    public String getAdjustEstimate()
    {
        return adjustEstimate;
    }

    public void setAdjustEstimate(String adjustEstimate)
    {
        this.adjustEstimate = adjustEstimate;
    }

    public String getNewEstimate()
    {
        return newEstimate;
    }

    public void setNewEstimate(String newEstimate)
    {
        this.newEstimate = newEstimate;
    }

    public String getAdjustmentAmount()
    {
        return adjustmentAmount;
    }

    public void setAdjustmentAmount(String adjustmentAmount)
    {
        this.adjustmentAmount = adjustmentAmount;
    }
}
