// Stand-in for the host (Jira): the field renderers (the stand-in renders nothing: it only knows
// their types).
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;

public interface RendererManager
{
    /** The renderer of the type; the default (plain text) one for none or an unknown type. */
    JiraRendererPlugin getRendererForType(String rendererType);
}
