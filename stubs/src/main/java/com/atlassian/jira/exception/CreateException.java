// Stand-in for the host (Jira): the failure to create an entity.
package com.atlassian.jira.exception;

public class CreateException extends Exception
{
    public CreateException(String message)
    {
        super(message);
    }

    public CreateException(Throwable cause)
    {
        super(cause);
    }

    public CreateException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
