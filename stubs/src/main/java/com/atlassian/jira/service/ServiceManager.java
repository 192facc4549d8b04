// Stand-in for the host (Jira): the manager of the host's scheduled services.
package com.atlassian.jira.service;

public interface ServiceManager
{
}
