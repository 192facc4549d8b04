// Stand-in for the host (Jira REST): builds the REST view of projects.
package com.atlassian.jira.rest.v2.issue.project;

public interface ProjectBeanFactory
{
}
