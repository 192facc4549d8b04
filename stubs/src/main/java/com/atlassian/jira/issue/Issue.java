// Stand-in for the host (Jira): an issue.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;

import org.ofbiz.core.entity.GenericValue;

public interface Issue extends IssueContext
{
    Long getId();

    String getKey();

    Project getProjectObject();

    Long getProjectId();

    IssueType getIssueTypeObject();

    String getIssueTypeId();

    Status getStatusObject();

    Status getStatus();

    String getStatusId();

    Priority getPriorityObject();

    Resolution getResolutionObject();

    String getSummary();

    String getDescription();

    ApplicationUser getAssignee();

    String getAssigneeId();

    ApplicationUser getReporter();

    String getReporterId();

    /** The original estimate, in seconds. */
    Long getOriginalEstimate();

    /** The remaining estimate, in seconds. */
    Long getEstimate();

    /** The time logged on the issue, in seconds. */
    Long getTimeSpent();

    Timestamp getCreated();

    Timestamp getUpdated();

    Timestamp getDueDate();

    Issue getParentObject();

    Long getParentId();

    boolean isSubTask();

    Long getWorkflowId();

    /** The issue as a row of the entity engine's "Issue" entity. */
    GenericValue getGenericValue();
}
