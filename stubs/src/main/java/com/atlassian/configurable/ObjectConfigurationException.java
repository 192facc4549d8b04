// Stand-in for the host (Jira): a configuration that can't be loaded or found. Unchecked here: the
// plug-in's callers catch it around code that declares no throws clause.
package com.atlassian.configurable;

public class ObjectConfigurationException extends RuntimeException
{
    public ObjectConfigurationException(String message)
    {
        super(message);
    }

    public ObjectConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
