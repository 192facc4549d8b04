// Stand-in for the host (Jira): the issue service (the actions here only take it from the host).
package com.atlassian.jira.bc.issue;

public interface IssueService
{
}
