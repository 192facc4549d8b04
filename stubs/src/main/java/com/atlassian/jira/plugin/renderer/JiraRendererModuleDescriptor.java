// Stand-in for the host (Jira): the module of a renderer (its key is the renderer's type).
package com.atlassian.jira.plugin.renderer;

public class JiraRendererModuleDescriptor
{
    private final String key;

    public JiraRendererModuleDescriptor(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
