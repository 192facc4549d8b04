// Stand-in for the host (Jira): shows a user in a view.
package com.atlassian.jira.plugin.userformat;

public interface UserFormat
{
    /** The user of the key as HTML; id is the id of the element to make. */
    String format(String userKey, String id);
}
