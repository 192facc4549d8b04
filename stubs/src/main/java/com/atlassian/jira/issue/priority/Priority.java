// Stand-in for the host (Jira): an issue priority (the data file's issues have none).
package com.atlassian.jira.issue.priority;

import com.atlassian.jira.issue.IssueConstant;

public interface Priority extends IssueConstant
{
}
