// Stand-in for the host (Jira): the base URL of the host.
package com.atlassian.jira.util;

public interface BaseUrl
{
    String getBaseUrl();
}
