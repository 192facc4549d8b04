// Stand-in for the host (Jira): the issue types.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

public interface IssueTypeManager
{
    Collection<IssueType> getIssueTypes();
}
