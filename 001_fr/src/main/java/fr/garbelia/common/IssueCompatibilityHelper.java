package fr.garbelia.common;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

/**
 * The users of an issue, whichever form the host keeps them in.
 */
public class IssueCompatibilityHelper
{
    /**
     * The issue must not be null. For an unassigned issue the assignee is null.
     */
    public static ApplicationUser getAssigneeApplicationUser(Issue _issue)
    {
        return _issue.getAssignee();
    }

    public static ApplicationUser getReporterApplicationUser(Issue _issue)
    {
        return _issue.getReporter();
    }
}
