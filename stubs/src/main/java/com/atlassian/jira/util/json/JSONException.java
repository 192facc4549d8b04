// Stand-in for the host (Jira): a JSON value that can't be built or read.
package com.atlassian.jira.util.json;

public class JSONException extends Exception
{
    public JSONException(String message)
    {
        super(message);
    }

    public JSONException(Throwable cause)
    {
        super(cause);
    }
}
