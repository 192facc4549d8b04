// Stand-in for the host (Jira): a renderer of field texts.
package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;

public interface JiraRendererPlugin
{
    JiraRendererModuleDescriptor getDescriptor();
}
