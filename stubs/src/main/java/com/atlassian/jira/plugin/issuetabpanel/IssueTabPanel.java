// Stand-in for the host (Jira): a tab of the issue page, the module of an <issue-tabpanel>.
package com.atlassian.jira.plugin.issuetabpanel;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

public interface IssueTabPanel
{
    void init(IssueTabPanelModuleDescriptor descriptor);

    /** What the tab shows for the issue to the user, in order. */
    List<IssueAction> getActions(Issue issue, ApplicationUser remoteUser);

    boolean showPanel(Issue issue, ApplicationUser remoteUser);
}
