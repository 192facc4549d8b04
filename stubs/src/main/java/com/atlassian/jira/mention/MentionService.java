// Stand-in for the host (Jira): @-mentions in comments (taken by the host's worklog actions).
package com.atlassian.jira.mention;

/**
 * The host's MentionService declares methods; this stub declares none.
 */
public interface MentionService
{
}
