// Stand-in for the host (Jira): the field renderers (taken by the host's worklog actions; the
// stand-in renders nothing).
package com.atlassian.jira.issue;

public interface RendererManager
{
}
