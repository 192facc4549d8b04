// Stand-in for the host (Jira): a worklog that passed the service's checks, ready to be stored.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.issue.worklog.Worklog;

public interface WorklogResult
{
    Worklog getWorklog();

    boolean isEditableCheckRequired();
}
