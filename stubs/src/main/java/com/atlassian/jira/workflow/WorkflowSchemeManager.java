// Stand-in for the host (Jira): the workflow schemes: their entries give an issue type (entity type id) its workflow (parameter).
package com.atlassian.jira.workflow;

import com.atlassian.jira.scheme.MemorySchemeManager;

public class WorkflowSchemeManager extends MemorySchemeManager
{
}
