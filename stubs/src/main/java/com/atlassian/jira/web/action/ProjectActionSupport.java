// Stand-in for the host (Jira): the base of the web actions that act on a selected project (the
// report pages among them).
package com.atlassian.jira.web.action;

import com.atlassian.jira.user.ApplicationUser;

public class ProjectActionSupport extends JiraWebActionSupport
{
    public ApplicationUser getLoggedInApplicationUser()
    {
        return getLoggedInUser();
    }
}
