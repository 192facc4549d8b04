// Stand-in for the host (Jira): orders users by their display name (their name when they have
// none), ignoring case, then by name; no user comes last.
package com.atlassian.jira.issue.comparator;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Comparator;

public class ApplicationUserBestNameComparator implements Comparator<ApplicationUser>
{
    public int compare(ApplicationUser first, ApplicationUser second)
    {
        if (first == null || second == null)
        {
            return first == second ? 0 : first == null ? 1 : -1;
        }
        int byBestName = String.CASE_INSENSITIVE_ORDER.compare(bestName(first), bestName(second));
        return byBestName != 0 ? byBestName : first.getName().compareTo(second.getName());
    }

    private static String bestName(ApplicationUser user)
    {
        return user.getDisplayName() == null || user.getDisplayName().isBlank() ? user.getName() : user.getDisplayName();
    }
}
