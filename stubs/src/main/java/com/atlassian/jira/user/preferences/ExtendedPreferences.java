// Stand-in for the host (Jira): a user's preferences.
package com.atlassian.jira.user.preferences;

import com.atlassian.core.user.preferences.Preferences;

public interface ExtendedPreferences extends Preferences
{
}
