// Stand-in for the host (Jira): a duration that cannot be read.
package com.atlassian.jira.util;

public class InvalidDurationException extends Exception
{
    public InvalidDurationException(String message)
    {
        super(message);
    }
}
