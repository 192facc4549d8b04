// Stand-in for the host (Jira): a component that the host starts.
package com.atlassian.jira.extension;

public interface Startable
{
    void start() throws Exception;
}
