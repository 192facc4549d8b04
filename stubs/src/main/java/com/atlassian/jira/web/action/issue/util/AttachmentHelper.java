// Stand-in for the host (Jira): attachment helpers (taken by the host's worklog actions).
package com.atlassian.jira.web.action.issue.util;

public interface AttachmentHelper
{
}
