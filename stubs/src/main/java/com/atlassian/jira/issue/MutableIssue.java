// Stand-in for the host (Jira): an issue whose fields can be set, then stored.
package com.atlassian.jira.issue;

import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.Map;

public interface MutableIssue extends Issue
{
    void setProjectId(Long projectId);

    void setIssueTypeId(String issueTypeId);

    void setStatusId(String statusId);

    void setSummary(String summary);

    void setDescription(String description);

    void setAssignee(ApplicationUser assignee);

    void setReporter(ApplicationUser reporter);

    void setOriginalEstimate(Long originalEstimate);

    void setEstimate(Long estimate);

    void setTimeSpent(Long timeSpent);

    void setDueDate(Timestamp dueDate);

    void setParentId(Long parentId);

    void setWorkflowId(Long workflowId);

    /** Saves the issue's fields in the host's store. */
    void store();

    /** The fields set since the issue was read or stored, by field id. */
    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();

    default void setReporter(com.atlassian.crowd.embedded.api.User reporter)
    {
        setReporter(com.atlassian.jira.user.ApplicationUsers.from(reporter));
    }
}
