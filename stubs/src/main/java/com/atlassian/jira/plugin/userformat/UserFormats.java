// Stand-in for the host (Jira): the ways a user is shown in a view, by type ("profileLink",
// "fullName", ...).
package com.atlassian.jira.plugin.userformat;

/**
 * This stub declares no methods, unlike Jira's UserFormats, which gives the formatter of a type.
 */
public interface UserFormats
{
}
