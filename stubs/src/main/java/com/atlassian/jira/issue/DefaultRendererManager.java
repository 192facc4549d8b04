// Stand-in for the host (Jira): the host's two renderers, plain text (the default) and wiki.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;

import java.util.List;

public class DefaultRendererManager implements RendererManager
{
    public static final String DEFAULT_RENDERER = "atlassian-default-renderer";
    private static final List<String> RENDERER_TYPES = List.of(DEFAULT_RENDERER, "atlassian-wiki-renderer");

    public JiraRendererPlugin getRendererForType(String rendererType)
    {
        // Renderers from other plug-ins, which Jira offers, are unknown here: their types, like
        // null, get plain text.
        String type = rendererType != null && RENDERER_TYPES.contains(rendererType) ? rendererType : DEFAULT_RENDERER;
        JiraRendererModuleDescriptor descriptor = new JiraRendererModuleDescriptor(type);
        return new JiraRendererPlugin()
        {
            public JiraRendererModuleDescriptor getDescriptor()
            {
                return descriptor;
            }
        };
    }
}
