// Stand-in for the host (Atlassian core): a user's preferences.
package com.atlassian.core.user.preferences;

public interface Preferences
{
    String getString(String key);
}
