// Stand-in for the host (Jira): the issue manager.
package com.atlassian.jira.issue;

import com.atlassian.jira.exception.CreateException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface IssueManager
{
    MutableIssue getIssueObject(Long id);

    MutableIssue getIssueObject(String key);

    /** The issues of these ids, as rows of the entity engine's "Issue" entity. */
    List<GenericValue> getIssues(Collection<Long> ids);

    /** The issue whose workflow entry has this id, as a row of the "Issue" entity. */
    GenericValue getIssueByWorkflow(Long workflowId) throws GenericEntityException;

    /** The rows that the issue's row relates to by this relation of the entity model. */
    List<GenericValue> getEntitiesByIssueObject(String relationName, Issue issue) throws GenericEntityException;

    /** Creates the issue held by the "issue" entry of the fields. */
    Issue createIssueObject(String remoteUserName, Map<String, Object> fields) throws CreateException;
}
