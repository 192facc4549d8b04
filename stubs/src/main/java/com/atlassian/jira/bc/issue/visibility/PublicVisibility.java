// Stand-in for the host (Jira): seen by every user who can see the issue.
package com.atlassian.jira.bc.issue.visibility;

public final class PublicVisibility implements Visibility
{
    static final PublicVisibility INSTANCE = new PublicVisibility();

    private PublicVisibility()
    {
    }
}
