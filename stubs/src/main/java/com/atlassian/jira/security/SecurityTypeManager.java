// Stand-in for the host (Jira): the manager of the types of the entries of security schemes (who a scheme entry names).
package com.atlassian.jira.security;

/**
 * Declares no methods, unlike Jira's.
 */
public interface SecurityTypeManager
{
}
