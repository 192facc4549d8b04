// Stand-in for the host (Jira): converts the users of a multi-user field to and from strings.
package com.atlassian.jira.issue.customfields.converters;

import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.user.ApplicationUser;

public interface MultiUserConverter
{
    /** The stored form of a user: its key ("" for none). */
    String getDbString(ApplicationUser user);

    /** The user of a user name as entered; null for a blank one. */
    ApplicationUser getUser(String userName) throws FieldValidationException;
}
