// Stand-in for the host (Jira): gives the Velocity views their request context.
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContextFactory
{
    VelocityRequestContext getJiraVelocityRequestContext();
}
