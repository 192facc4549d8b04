// Stand-in for the host (Jira): worklog values, made with a builder: issue(issue).timeSpent(...)...
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.bc.issue.visibility.Visibilities;
import com.atlassian.jira.bc.issue.visibility.Visibility;
import com.atlassian.jira.issue.Issue;

import java.util.Date;

public class WorklogInputParametersImpl implements WorklogNewEstimateInputParameters, WorklogAdjustmentAmountInputParameters
{
    private final Issue issue;
    private final Long worklogId;
    private final String timeSpent;
    private final Date startDate;
    private final String comment;
    private final Visibility visibility;
    private final boolean editableCheckRequired;
    private final String errorFieldPrefix;
    private final String newEstimate;
    private final String adjustmentAmount;

    private WorklogInputParametersImpl(Builder builder)
    {
        this.issue = builder.issue;
        this.worklogId = builder.worklogId;
        this.timeSpent = builder.timeSpent;
        this.startDate = builder.startDate;
        this.comment = builder.comment;
        this.visibility = builder.visibility != null ? builder.visibility : Visibilities.fromGroupAndRoleId(builder.groupLevel, builder.roleLevelId);
        this.editableCheckRequired = builder.editableCheckRequired;
        this.errorFieldPrefix = builder.errorFieldPrefix;
        this.newEstimate = builder.newEstimate;
        this.adjustmentAmount = builder.adjustmentAmount;
    }

    public static Builder issue(Issue issue)
    {
        return new Builder().issue(issue);
    }

    public Issue getIssue()
    {
        return issue;
    }

    public Long getWorklogId()
    {
        return worklogId;
    }

    public String getTimeSpent()
    {
        return timeSpent;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public String getComment()
    {
        return comment;
    }

    public Visibility getVisibility()
    {
        return visibility;
    }

    public boolean isEditableCheckRequired()
    {
        return editableCheckRequired;
    }

    public String getErrorFieldPrefix()
    {
        return errorFieldPrefix;
    }

    public String getNewEstimate()
    {
        return newEstimate;
    }

    public String getAdjustmentAmount()
    {
        return adjustmentAmount;
    }

    public static class Builder
    {
        private Issue issue;
        private Long worklogId;
        private String timeSpent;
        private Date startDate;
        private String comment;
        private String groupLevel;
        private Long roleLevelId;
        private Visibility visibility;
        private boolean editableCheckRequired = true;
        private String errorFieldPrefix;
        private String newEstimate;
        private String adjustmentAmount;

        public Builder issue(Issue issue)
        {
            this.issue = issue;
            return this;
        }

        public Builder worklogId(Long worklogId)
        {
            this.worklogId = worklogId;
            return this;
        }

        public Builder timeSpent(String timeSpent)
        {
            this.timeSpent = timeSpent;
            return this;
        }

        public Builder startDate(Date startDate)
        {
            this.startDate = startDate;
            return this;
        }

        public Builder comment(String comment)
        {
            this.comment = comment;
            return this;
        }

        public Builder groupLevel(String groupLevel)
        {
            this.groupLevel = groupLevel;
            return this;
        }

        public Builder roleLevelId(Long roleLevelId)
        {
            this.roleLevelId = roleLevelId;
            return this;
        }

        /** The role level as a form gives it (the role's id as text; none for null or ""). */
        public Builder roleLevelId(String roleLevelId)
        {
            return roleLevelId(roleLevelId == null || roleLevelId.isBlank() ? null : Long.valueOf(roleLevelId.trim()));
        }

        public Builder visibility(Visibility visibility)
        {
            this.visibility = visibility;
            return this;
        }

        public Builder editableCheckRequired(boolean editableCheckRequired)
        {
            this.editableCheckRequired = editableCheckRequired;
            return this;
        }

        public Builder errorFieldPrefix(String errorFieldPrefix)
        {
            this.errorFieldPrefix = errorFieldPrefix;
            return this;
        }

        public Builder newEstimate(String newEstimate)
        {
            this.newEstimate = newEstimate;
            return this;
        }

        public Builder adjustmentAmount(String adjustmentAmount)
        {
            this.adjustmentAmount = adjustmentAmount;
            return this;
        }

        public WorklogInputParameters build()
        {
            return new WorklogInputParametersImpl(this);
        }

        public WorklogNewEstimateInputParameters buildNewEstimate()
        {
            return new WorklogInputParametersImpl(this);
        }

        public WorklogAdjustmentAmountInputParameters buildAdjustmentAmount()
        {
            return new WorklogInputParametersImpl(this);
        }
    }
}
