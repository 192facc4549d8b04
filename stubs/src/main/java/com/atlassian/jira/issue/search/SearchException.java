// Stand-in for the host (Jira): a search that can't be run.
package com.atlassian.jira.issue.search;

public class SearchException extends Exception
{
    public SearchException(String message)
    {
        super(message);
    }

    public SearchException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
