// Stand-in for the host (SAL): a message of an upgrade task.
package com.atlassian.sal.api.message;

public interface Message
{
    String getKey();
}
