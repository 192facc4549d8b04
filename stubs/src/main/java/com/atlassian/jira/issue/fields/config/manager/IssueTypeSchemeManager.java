// Stand-in for the host (Jira): the issue type schemes: their entries are the issue types (entity type id) a project offers.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.scheme.MemorySchemeManager;

public class IssueTypeSchemeManager extends MemorySchemeManager
{
}
