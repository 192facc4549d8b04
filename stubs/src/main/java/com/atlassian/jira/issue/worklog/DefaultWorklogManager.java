// Stand-in for the host (Jira): the worklogs, kept as rows of the entity engine's "Worklog" entity
// (so that the plug-in's own entity look-ups see them). With dispatchEvent, the issue event of the
// change (worklogged, worklog updated, deleted) is published.
package com.atlassian.jira.issue.worklog;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

/**
 * Keeps worklogs as rows of the entity engine's Worklog entity. Create, update and delete each
 * change the row, then add the logged, changed or removed seconds to the stored issue's time
 * spent, set its estimate when one is given, and, with dispatchEvent, publish the issue event.
 * Update and delete read the stored row first, so the time difference comes from what was saved.
 */
public class DefaultWorklogManager implements WorklogManager
{
    private static final String ENTITY = "Worklog";

    private final OfBizDelegator ofBizDelegator;
    private final IssueManager issueManager;
    private final ProjectRoleManager projectRoleManager;

    public DefaultWorklogManager(OfBizDelegator ofBizDelegator, IssueManager issueManager, ProjectRoleManager projectRoleManager)
    {
        this.ofBizDelegator = ofBizDelegator;
        this.issueManager = issueManager;
        this.projectRoleManager = projectRoleManager;
    }

    public Worklog getById(Long id)
    {
        if (id == null)
        {
            return null;
        }
        List<GenericValue> values = ofBizDelegator.findByAnd(ENTITY, Collections.singletonMap("id", id));
        return values.isEmpty() ? null : toWorklog(values.get(0), null);
    }

    public List<Worklog> getByIssue(Issue issue)
    {
        List<Worklog> worklogs = new ArrayList<Worklog>();
        for (GenericValue value : ofBizDelegator.findByAnd(ENTITY, Collections.singletonMap("issue", issue.getId())))
        {
            worklogs.add(toWorklog(value, issue));
        }
        worklogs.sort(Comparator.comparing(Worklog::getCreated).thenComparing(Worklog::getId));
        return worklogs;
    }

    public synchronized Worklog create(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent)
    {
        Map<String, Object> fields = fields(worklog);
        Date now = new Date();
        fields.put("created", worklog.getCreated() == null ? now : worklog.getCreated());
        fields.put("updated", worklog.getUpdated() == null ? now : worklog.getUpdated());
        GenericValue value = ofBizDelegator.createValue(ENTITY, fields);
        updateIssue(worklog.getIssue(), worklog.getTimeSpent(), newEstimate);
        return dispatch(dispatchEvent, user, toWorklog(value, null), EventType.ISSUE_WORKLOGGED_ID);
    }

    /** Adds a worklog of the launcher's data file, with its own id; the issue is left as it is. */
    public synchronized Worklog addWorklog(Worklog worklog)
    {
        Map<String, Object> fields = fields(worklog);
        fields.put("created", worklog.getCreated());
        fields.put("updated", worklog.getUpdated());
        return toWorklog(ofBizDelegator.createValue(ENTITY, fields), null);
    }

    public synchronized Worklog update(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent)
    {
        Worklog original = getById(worklog.getId());
        if (original == null)
        {
            throw new IllegalArgumentException("No worklog of id " + worklog.getId());
        }
        Map<String, Object> fields = fields(worklog);
        fields.put("created", original.getCreated());
        fields.put("updated", new Date());
        fields.put("updateauthor", user == null ? worklog.getUpdateAuthorKey() : user.getKey());
        ofBizDelegator.storeAll(Collections.singletonList(ofBizDelegator.makeValue(ENTITY, fields)));
        updateIssue(original.getIssue(), worklog.getTimeSpent() - original.getTimeSpent(), newEstimate);
        return dispatch(dispatchEvent, user, getById(worklog.getId()), EventType.ISSUE_WORKLOG_UPDATED_ID);
    }

    public synchronized boolean delete(ApplicationUser user, Worklog worklog, Long newEstimate, boolean dispatchEvent)
    {
        Worklog original = getById(worklog.getId());
        if (original == null)
        {
            return false;
        }
        ofBizDelegator.removeByAnd(ENTITY, Collections.singletonMap("id", original.getId()));
        updateIssue(original.getIssue(), -original.getTimeSpent(), newEstimate);
        dispatch(dispatchEvent, user, original, EventType.ISSUE_WORKLOG_DELETED_ID);
        return true;
    }

    public ProjectRole getProjectRole(Long projectRoleId)
    {
        return projectRoleManager.getProjectRole(projectRoleId);
    }

    /** Adds timeSpent (seconds, may be negative) to the issue's time spent; sets its estimate. */
    private void updateIssue(Issue issue, long timeSpent, Long newEstimate)
    {
        MutableIssue stored = issueManager.getIssueObject(issue.getId());
        long total = (stored.getTimeSpent() == null ? 0 : stored.getTimeSpent()) + timeSpent;
        stored.setTimeSpent(total <= 0 ? null : Long.valueOf(total));
        if (newEstimate != null)
        {
            stored.setEstimate(newEstimate);
        }
        stored.store();
    }

    private Worklog toWorklog(GenericValue value, Issue issue)
    {
        return new WorklogImpl(this, issue != null ? issue : issueManager.getIssueObject(value.getLong("issue")), value.getLong("id"),
                value.getString("author"), value.getString("body"), value.getTimestamp("startdate"), value.getString("grouplevel"),
                value.getLong("rolelevel"), value.getLong("timeworked"), value.getString("updateauthor"), value.getTimestamp("created"),
                value.getTimestamp("updated"));
    }

    private static Map<String, Object> fields(Worklog worklog)
    {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", worklog.getId());
        fields.put("issue", worklog.getIssue().getId());
        fields.put("author", worklog.getAuthorKey());
        fields.put("grouplevel", worklog.getGroupLevel());
        fields.put("rolelevel", worklog.getRoleLevelId());
        fields.put("body", worklog.getComment());
        fields.put("updateauthor", worklog.getUpdateAuthorKey());
        fields.put("startdate", worklog.getStartDate());
        fields.put("timeworked", worklog.getTimeSpent());
        return fields;
    }

    private Worklog dispatch(boolean dispatchEvent, ApplicationUser user, Worklog worklog, Long eventTypeId)
    {
        // When no EventPublisher is registered, this stub publishes nothing and still returns the
        // worklog; the host always has one.
        EventPublisher eventPublisher = ComponentAccessor.getComponent(EventPublisher.class);
        if (dispatchEvent && eventPublisher != null)
        {
            eventPublisher.publish(new IssueEvent(issueManager.getIssueObject(worklog.getIssue().getId()), user, worklog, eventTypeId));
        }
        return worklog;
    }
}
