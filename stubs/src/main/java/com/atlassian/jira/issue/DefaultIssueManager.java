// Stand-in for the host (Jira): the issues, kept as rows of the entity engine's "Issue" entity (so
// that the plug-in's own entity look-ups see them). A sub-task's parent, an issue link in the
// host, is kept here. An issue added or created gets its workflow entry (its workflow id).
package com.atlassian.jira.issue;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.workflow.DefaultWorkflowManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class DefaultIssueManager implements IssueManager
{
    private static final String ENTITY = "Issue";

    private final OfBizDelegator ofBizDelegator;
    private final ProjectManager projectManager;
    private final ConstantsManager constantsManager;
    private final UserManager userManager;
    private final DefaultWorkflowManager workflowManager;
    private final Map<Long, Long> parentIds = new ConcurrentHashMap<Long, Long>();

    public DefaultIssueManager(OfBizDelegator ofBizDelegator, ProjectManager projectManager, ConstantsManager constantsManager, UserManager userManager,
            DefaultWorkflowManager workflowManager)
    {
        this.ofBizDelegator = ofBizDelegator;
        this.projectManager = projectManager;
        this.constantsManager = constantsManager;
        this.userManager = userManager;
        this.workflowManager = workflowManager;
    }

    ProjectManager getProjectManager()
    {
        return projectManager;
    }

    ConstantsManager getConstantsManager()
    {
        return constantsManager;
    }

    UserManager getUserManager()
    {
        return userManager;
    }

    /** A new issue, not stored yet. */
    public MutableIssue newIssue()
    {
        return new IssueImpl(this);
    }

    /** Adds an issue of the launcher's data file, with its own id and key. */
    public synchronized Issue addIssue(Long id, String key, Timestamp created, MutableIssue issue)
    {
        IssueImpl impl = (IssueImpl) issue;
        impl.setId(id);
        impl.setKey(key);
        impl.setCreated(created);
        impl.setUpdated(created);
        return insert(impl);
    }

    public MutableIssue getIssueObject(Long id)
    {
        return id == null ? null : toIssue(row(id));
    }

    public MutableIssue getIssueObject(String key)
    {
        if (key == null)
        {
            return null;
        }
        for (GenericValue value : ofBizDelegator.findAll(ENTITY, null))
        {
            if (key.equalsIgnoreCase(value.getString("key")))
            {
                return toIssue(value);
            }
        }
        return null;
    }

    public List<GenericValue> getIssues(Collection<Long> ids)
    {
        List<GenericValue> values = new ArrayList<GenericValue>();
        for (Long id : ids)
        {
            values.add(row(id));
        }
        return values;
    }

    public GenericValue getIssueByWorkflow(Long workflowId)
    {
        return workflowId == null ? null : only(ofBizDelegator.findByAnd(ENTITY, Collections.singletonMap("workflowId", workflowId)));
    }

    public List<GenericValue> getEntitiesByIssueObject(String relationName, Issue issue) throws GenericEntityException
    {
        GenericValue value = issue == null ? null : row(issue.getId());
        return value == null ? Collections.<GenericValue>emptyList() : value.getRelated(relationName);
    }

    public synchronized Issue createIssueObject(String remoteUserName, Map<String, Object> fields) throws CreateException
    {
        Object value = fields == null ? null : fields.get("issue");
        if (!(value instanceof IssueImpl))
        {
            throw new CreateException("No issue of this host to create in " + fields);
        }
        IssueImpl issue = (IssueImpl) value;
        Project project = issue.getProjectObject();
        if (project == null)
        {
            throw new CreateException("No project of id " + issue.getProjectId());
        }
        if (issue.getIssueTypeObject() == null)
        {
            throw new CreateException("No issue type of id " + issue.getIssueTypeId());
        }
        if (issue.getSummary() == null || issue.getSummary().trim().isEmpty())
        {
            throw new CreateException("An issue needs a summary");
        }
        // The issue number is one above the highest number stored for the project, so rows
        // numbered 3 and 7 give PROJ-8; Jira takes it from the project's counter instead.
        long number = 0;
        for (GenericValue row : ofBizDelegator.findByAnd(ENTITY, Collections.singletonMap("project", project.getId())))
        {
            number = Math.max(number, row.getLong("number") == null ? 0 : row.getLong("number"));
        }
        ApplicationUser remoteUser = userManager.getUserByName(remoteUserName);
        if (issue.getReporterId() == null)
        {
            issue.setReporter(remoteUser);
        }
        if (issue.getStatusId() == null)
        {
            issue.setStatusId(workflowManager.getInitialStatusId(issue));
        }
        if (issue.getStatusId() == null && !constantsManager.getStatuses().isEmpty())
        {
            issue.setStatusId(constantsManager.getStatuses().iterator().next().getId());
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        issue.setKey(project.getKey() + "-" + (number + 1));
        issue.setCreated(now);
        issue.setUpdated(now);
        issue.setId(ofBizDelegator.getDelegatorInterface().getNextSeqId(ENTITY));
        return insert(issue);
    }

    /** Gives the issue its workflow entry and writes its row. */
    private Issue insert(IssueImpl issue)
    {
        issue.setWorkflowId(workflowManager.createEntry(issue));
        ofBizDelegator.createValue(ENTITY, fields(issue));
        setParent(issue);
        return getIssueObject(issue.getId());
    }

    /** Writes the issue's fields to its row. */
    void store(IssueImpl issue)
    {
        if (issue.getId() == null || row(issue.getId()) == null)
        {
            throw new IllegalStateException("The issue " + issue.getKey() + " is not created: create it with createIssueObject");
        }
        issue.setUpdated(new Timestamp(System.currentTimeMillis()));
        ofBizDelegator.storeAll(Collections.singletonList(toGenericValue(issue)));
        setParent(issue);
    }

    GenericValue toGenericValue(IssueImpl issue)
    {
        return ofBizDelegator.makeValue(ENTITY, fields(issue));
    }

    /** The issue of a row of the "Issue" entity, with the row's values. */
    MutableIssue toIssue(GenericValue value)
    {
        if (value == null)
        {
            return null;
        }
        IssueImpl issue = new IssueImpl(this);
        issue.setId(value.getLong("id"));
        issue.setKey(value.getString("key"));
        issue.setProjectId(value.getLong("project"));
        issue.setIssueTypeId(value.getString("type"));
        issue.setStatusId(value.getString("status"));
        issue.setSummary(value.getString("summary"));
        issue.setDescription(value.getString("description"));
        issue.setAssignee(userManager.getUserByKey(value.getString("assignee")));
        issue.setReporter(userManager.getUserByKey(value.getString("reporter")));
        issue.setOriginalEstimate(value.getLong("timeoriginalestimate"));
        issue.setEstimate(value.getLong("timeestimate"));
        issue.setTimeSpent(value.getLong("timespent"));
        issue.setCreated(value.getTimestamp("created"));
        issue.setUpdated(value.getTimestamp("updated"));
        issue.setDueDate(value.getTimestamp("duedate"));
        issue.setWorkflowId(value.getLong("workflowId"));
        issue.setParentId(parentIds.get(issue.getId()));
        issue.resetModifiedFields();
        return issue;
    }

    private void setParent(IssueImpl issue)
    {
        if (issue.getParentId() == null)
        {
            parentIds.remove(issue.getId());
        }
        else
        {
            parentIds.put(issue.getId(), issue.getParentId());
        }
    }

    private static Map<String, Object> fields(IssueImpl issue)
    {
        // Only these columns are written. Jira's issue row also holds priority, resolution and
        // environment, which this stub neither stores nor reads back in toIssue.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", issue.getId());
        fields.put("key", issue.getKey());
        fields.put("number", issue.getKey() == null ? null : Long.valueOf(issue.getKey().substring(issue.getKey().lastIndexOf('-') + 1)));
        fields.put("project", issue.getProjectId());
        fields.put("type", issue.getIssueTypeId());
        fields.put("status", issue.getStatusId());
        fields.put("summary", issue.getSummary());
        fields.put("description", issue.getDescription());
        fields.put("assignee", issue.getAssigneeId());
        fields.put("reporter", issue.getReporterId());
        fields.put("timeoriginalestimate", issue.getOriginalEstimate());
        fields.put("timeestimate", issue.getEstimate());
        fields.put("timespent", issue.getTimeSpent());
        fields.put("created", issue.getCreated());
        fields.put("updated", issue.getUpdated());
        fields.put("duedate", issue.getDueDate());
        fields.put("workflowId", issue.getWorkflowId());
        return fields;
    }

    /** The issue's row; null if none. */
    private GenericValue row(Long id)
    {
        return only(ofBizDelegator.findByAnd(ENTITY, Collections.singletonMap("id", id)));
    }

    private static GenericValue only(List<GenericValue> values)
    {
        return values.isEmpty() ? null : values.get(0);
    }
}
