// Stand-in for the host's plug-in framework: a module of the descriptor that can't be read.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException
{
    public PluginParseException(String message)
    {
        super(message);
    }

    public PluginParseException(Throwable cause)
    {
        super(cause);
    }
}
