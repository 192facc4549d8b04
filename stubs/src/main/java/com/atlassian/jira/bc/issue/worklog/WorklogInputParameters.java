// Stand-in for the host (Jira): the values of a worklog to create or update.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.bc.issue.visibility.Visibility;
import com.atlassian.jira.issue.Issue;

import java.util.Date;

public interface WorklogInputParameters
{
    Issue getIssue();

    /** The worklog to update; null for a new one. */
    Long getWorklogId();

    /** As the user typed it, e.g. "1h 30m". */
    String getTimeSpent();

    Date getStartDate();

    String getComment();

    Visibility getVisibility();

    boolean isEditableCheckRequired();

    /** Put before the field names of the errors. */
    String getErrorFieldPrefix();
}
