// Stand-in for the host (Jira): the multi-user converter over the host's users.
package com.atlassian.jira.issue.customfields.converters;

import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

public class MultiUserConverterImpl implements MultiUserConverter
{
    private final UserManager userManager;

    public MultiUserConverterImpl(UserManager userManager)
    {
        this.userManager = userManager;
    }

    public String getDbString(ApplicationUser user)
    {
        return user == null ? "" : user.getKey();
    }

    public ApplicationUser getUser(String userName) throws FieldValidationException
    {
        if (userName == null || userName.isBlank())
        {
            return null;
        }
        ApplicationUser user = userManager.getUserByName(userName.trim());
        if (user == null)
        {
            throw new FieldValidationException("User '" + userName + "' was not found in the system.");
        }
        return user;
    }
}
