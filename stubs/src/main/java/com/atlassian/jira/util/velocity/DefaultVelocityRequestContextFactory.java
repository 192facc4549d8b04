// Stand-in for the host (Jira): gives the Velocity views their request context. The base URL is
// the setting "jira.baseurl", or, without it, the URL that the host serves on.
package com.atlassian.jira.util.velocity;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.BaseUrl;

public class DefaultVelocityRequestContextFactory implements VelocityRequestContextFactory
{
    private final ApplicationProperties applicationProperties;

    public DefaultVelocityRequestContextFactory(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = applicationProperties;
    }

    public VelocityRequestContext getJiraVelocityRequestContext()
    {
        String setting = applicationProperties.getString("jira.baseurl");
        String baseUrl = setting != null ? setting : ComponentAccessor.getComponent(BaseUrl.class).getBaseUrl();
        return () -> baseUrl;
    }
}
