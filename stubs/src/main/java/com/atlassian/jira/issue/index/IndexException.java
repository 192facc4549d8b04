// Stand-in for the host (Jira): the issue index can't be updated.
package com.atlassian.jira.issue.index;

public class IndexException extends Exception
{
    public IndexException(String message)
    {
        super(message);
    }
}
