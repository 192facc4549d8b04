// Stand-in for the host (Jira): the unchecked failure of a data store call.
package com.atlassian.jira.exception;

public class DataAccessException extends RuntimeException
{
    public DataAccessException(Throwable cause)
    {
        super(cause);
    }

    public DataAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
