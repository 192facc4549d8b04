// Stand-in for the host (Jira): a web component that renders Velocity templates.
package com.atlassian.jira.web.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.template.VelocityTemplatingEngine;

import java.util.Map;

public abstract class AbstractWebComponent
{
    protected final VelocityTemplatingEngine templatingEngine;
    protected final ApplicationProperties applicationProperties;

    public AbstractWebComponent(VelocityTemplatingEngine templatingEngine, ApplicationProperties applicationProperties)
    {
        this.templatingEngine = templatingEngine;
        this.applicationProperties = applicationProperties;
    }

    @SuppressWarnings("unchecked")
    protected String getHtml(String resourceName, Map startingParams)
    {
        return templatingEngine.render(resourceName, startingParams);
    }
}
