// Stand-in for the host (Jira): an issue of the in-memory issue store. Each look-up hands out a
// copy; its changes reach the store on store(). The fields set since it was read or stored are
// its modified fields, by field id, with their old and new values.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class IssueImpl implements MutableIssue
{
    private final DefaultIssueManager issueManager;
    private Long id;
    private String key;
    private Long projectId;
    private String issueTypeId;
    private String statusId;
    private String summary;
    private String description;
    private String assigneeId;
    private String reporterId;
    private Long originalEstimate;
    private Long estimate;
    private Long timeSpent;
    private Timestamp created;
    private Timestamp updated;
    private Timestamp dueDate;
    private Long parentId;
    private Long workflowId;
    private final Map<String, ModifiedValue> modifiedFields = new HashMap<String, ModifiedValue>();

    public IssueImpl(DefaultIssueManager issueManager)
    {
        this.issueManager = issueManager;
    }

    /** A copy of another issue of the store. */
    public IssueImpl(IssueImpl issue)
    {
        this.issueManager = issue.issueManager;
        id = issue.id;
        key = issue.key;
        projectId = issue.projectId;
        issueTypeId = issue.issueTypeId;
        statusId = issue.statusId;
        summary = issue.summary;
        description = issue.description;
        assigneeId = issue.assigneeId;
        reporterId = issue.reporterId;
        originalEstimate = issue.originalEstimate;
        estimate = issue.estimate;
        timeSpent = issue.timeSpent;
        created = issue.created;
        updated = issue.updated;
        dueDate = issue.dueDate;
        parentId = issue.parentId;
        workflowId = issue.workflowId;
    }

    void setId(Long id)
    {
        this.id = id;
    }

    void setKey(String key)
    {
        this.key = key;
    }

    void setCreated(Timestamp created)
    {
        this.created = created;
    }

    void setUpdated(Timestamp updated)
    {
        this.updated = updated;
    }

    public Long getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public Project getProjectObject()
    {
        return projectId == null ? null : issueManager.getProjectManager().getProjectObj(projectId);
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public IssueType getIssueType()
    {
        return getIssueTypeObject();
    }

    public IssueType getIssueTypeObject()
    {
        return issueTypeId == null ? null : issueManager.getConstantsManager().getIssueType(issueTypeId);
    }

    public String getIssueTypeId()
    {
        return issueTypeId;
    }

    public Status getStatusObject()
    {
        return statusId == null ? null : issueManager.getConstantsManager().getStatus(statusId);
    }

    public Status getStatus()
    {
        return getStatusObject();
    }

    public String getStatusId()
    {
        return statusId;
    }

    public Priority getPriorityObject()
    {
        // Always null in this stub, unlike Jira, which gives the priority set on the issue.
        return null;
    }

    public Resolution getResolutionObject()
    {
        // Always null in this stub, unlike Jira, which gives the issue's resolution and null only
        // while it is unresolved.
        return null;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getDescription()
    {
        return description;
    }

    public ApplicationUser getAssignee()
    {
        return issueManager.getUserManager().getUserByKey(assigneeId);
    }

    public String getAssigneeId()
    {
        return assigneeId;
    }

    public ApplicationUser getReporter()
    {
        return issueManager.getUserManager().getUserByKey(reporterId);
    }

    public String getReporterId()
    {
        return reporterId;
    }

    public Long getOriginalEstimate()
    {
        return originalEstimate;
    }

    public Long getEstimate()
    {
        return estimate;
    }

    public Long getTimeSpent()
    {
        return timeSpent;
    }

    public Timestamp getCreated()
    {
        return created;
    }

    public Timestamp getUpdated()
    {
        return updated;
    }

    public Timestamp getDueDate()
    {
        return dueDate;
    }

    public Issue getParentObject()
    {
        return parentId == null ? null : issueManager.getIssueObject(parentId);
    }

    public Long getParentId()
    {
        return parentId;
    }

    public boolean isSubTask()
    {
        return parentId != null;
    }

    public Long getWorkflowId()
    {
        return workflowId;
    }

    public GenericValue getGenericValue()
    {
        return issueManager.toGenericValue(this);
    }

    public void setProjectId(Long projectId)
    {
        modified("project", this.projectId, projectId);
        this.projectId = projectId;
    }

    public void setIssueTypeId(String issueTypeId)
    {
        modified("issuetype", this.issueTypeId, issueTypeId);
        this.issueTypeId = issueTypeId;
    }

    public void setStatusId(String statusId)
    {
        modified("status", this.statusId, statusId);
        this.statusId = statusId;
    }

    public void setSummary(String summary)
    {
        modified("summary", this.summary, summary);
        this.summary = summary;
    }

    public void setDescription(String description)
    {
        modified("description", this.description, description);
        this.description = description;
    }

    public void setAssignee(ApplicationUser assignee)
    {
        modified("assignee", getAssignee(), assignee);
        this.assigneeId = assignee == null ? null : assignee.getKey();
    }

    public void setReporter(ApplicationUser reporter)
    {
        modified("reporter", getReporter(), reporter);
        this.reporterId = reporter == null ? null : reporter.getKey();
    }

    public void setOriginalEstimate(Long originalEstimate)
    {
        modified("timeoriginalestimate", this.originalEstimate, originalEstimate);
        this.originalEstimate = originalEstimate;
    }

    public void setEstimate(Long estimate)
    {
        modified("timeestimate", this.estimate, estimate);
        this.estimate = estimate;
    }

    public void setTimeSpent(Long timeSpent)
    {
        modified("timespent", this.timeSpent, timeSpent);
        this.timeSpent = timeSpent;
    }

    public void setDueDate(Timestamp dueDate)
    {
        modified("duedate", this.dueDate, dueDate);
        this.dueDate = dueDate;
    }

    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    public void setWorkflowId(Long workflowId)
    {
        this.workflowId = workflowId;
    }

    public void store()
    {
        issueManager.store(this);
        resetModifiedFields();
    }

    public Map<String, ModifiedValue> getModifiedFields()
    {
        return modifiedFields;
    }

    public void resetModifiedFields()
    {
        modifiedFields.clear();
    }

    private void modified(String fieldId, Object oldValue, Object newValue)
    {
        ModifiedValue before = modifiedFields.get(fieldId);
        modifiedFields.put(fieldId, new ModifiedValue<Object>(before == null ? oldValue : before.getOldValue(), newValue));
    }

    public boolean equals(Object other)
    {
        return other instanceof Issue && id != null && id.equals(((Issue) other).getId());
    }

    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }

    public String toString()
    {
        return key;
    }
}
