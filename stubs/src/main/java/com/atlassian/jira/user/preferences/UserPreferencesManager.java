// Stand-in for the host (Jira): users' preferences, as the properties of their property sets.
package com.atlassian.jira.user.preferences;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;

public class UserPreferencesManager
{
    private final UserPropertyManager userPropertyManager;

    public UserPreferencesManager(UserPropertyManager userPropertyManager)
    {
        this.userPropertyManager = userPropertyManager;
    }

    public ExtendedPreferences getExtendedPreferences(ApplicationUser user)
    {
        return key -> user == null ? null : userPropertyManager.getPropertySet(user).getString(key);
    }
}
