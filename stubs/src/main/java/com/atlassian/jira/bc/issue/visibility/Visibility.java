// Stand-in for the host (Jira): who may see a comment or a worklog (see Visibilities).
package com.atlassian.jira.bc.issue.visibility;

public interface Visibility
{
}
