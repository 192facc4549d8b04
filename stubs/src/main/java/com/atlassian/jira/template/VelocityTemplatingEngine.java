// Stand-in for the host (Jira): renders a Velocity template of the plug-in.
package com.atlassian.jira.template;

import java.util.Map;

public interface VelocityTemplatingEngine
{
    String render(String templateName, Map<String, Object> params);
}
