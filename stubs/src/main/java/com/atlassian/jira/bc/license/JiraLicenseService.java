// Stand-in for the host (Jira): the host's own licence (taken by the host's worklog actions).
package com.atlassian.jira.bc.license;

/**
 * This stub declares no methods, unlike Jira's interface.
 */
public interface JiraLicenseService
{
}
