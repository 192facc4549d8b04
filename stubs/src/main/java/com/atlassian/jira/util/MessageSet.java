// Stand-in for the host (Jira): the messages of a check, such as a query's validation.
package com.atlassian.jira.util;

import java.util.Set;

public interface MessageSet
{
    boolean hasAnyErrors();

    Set<String> getErrorMessages();

    void addErrorMessage(String message);
}
