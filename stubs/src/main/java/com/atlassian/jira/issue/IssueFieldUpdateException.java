// Stand-in for the host (Jira): a field of an issue could not be updated.
package com.atlassian.jira.issue;

public class IssueFieldUpdateException extends Exception
{
    public IssueFieldUpdateException(String message)
    {
        super(message);
    }
}
