// Stand-in for the host (Jira): the issue constants (issue types and statuses; the stand-in has no
// priorities nor resolutions).
package com.atlassian.jira.config;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

public interface ConstantsManager
{
    String ISSUE_TYPE_CONSTANT_TYPE = "IssueType";
    String STATUS_CONSTANT_TYPE = "Status";
    String PRIORITY_CONSTANT_TYPE = "Priority";
    String RESOLUTION_CONSTANT_TYPE = "Resolution";

    IssueType getIssueType(String id);

    Collection<IssueType> getAllIssueTypeObjects();

    Status getStatus(String id);

    Collection<Status> getStatuses();

    IssueConstant getConstantObject(String constantType, String id);

    IssueConstant getConstantByNameIgnoreCase(String constantType, String name);

    /** Creates an issue type, with the next id. */
    IssueType insertIssueType(String name, Long sequence, String style, String description, String iconUrl);

    /** Creates a status, with the next id. */
    Status createStatus(String name, String description, String iconUrl);
}
