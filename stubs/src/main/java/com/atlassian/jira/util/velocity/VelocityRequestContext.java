// Stand-in for the host (Jira): what the Velocity views know of the request: the host's base URL.
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContext
{
    String getCanonicalBaseUrl();
}
