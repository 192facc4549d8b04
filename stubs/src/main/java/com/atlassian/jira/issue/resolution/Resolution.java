// Stand-in for the host (Jira): an issue resolution (the data file's issues have none).
package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.issue.IssueConstant;

public interface Resolution extends IssueConstant
{
}
