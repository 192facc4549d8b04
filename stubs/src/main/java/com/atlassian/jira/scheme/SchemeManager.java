// Stand-in for the host (Jira): a manager of the host's schemes.
package com.atlassian.jira.scheme;

public interface SchemeManager
{
    Scheme createSchemeObject(String name, String description);
}
