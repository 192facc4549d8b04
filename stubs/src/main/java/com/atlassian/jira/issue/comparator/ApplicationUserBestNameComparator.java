// Stand-in for the host (Jira): orders users by display name, then by name.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Comparator;

public class ApplicationUserBestNameComparator implements Comparator<ApplicationUser>
{
    public int compare(ApplicationUser first, ApplicationUser second)
    {
        int byDisplayName = String.CASE_INSENSITIVE_ORDER.compare(first.getDisplayName(), second.getDisplayName());
        return byDisplayName != 0 ? byDisplayName : first.getName().compareTo(second.getName());
    }
}
