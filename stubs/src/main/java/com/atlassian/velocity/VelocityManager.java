// Stand-in for the host (Atlassian Velocity): renders a template to a string.
package com.atlassian.velocity;

import java.util.Map;

public interface VelocityManager
{
    String getBody(String templateDirectory, String template, String baseurl, Map<String, ?> contextParameters);

    default String getBody(String templateDirectory, String template, Map<String, ?> contextParameters)
    {
        return getBody(templateDirectory, template, null, contextParameters);
    }
}
