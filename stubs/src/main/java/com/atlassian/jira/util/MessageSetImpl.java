// Stand-in for the host (Jira): messages kept in the order they were added.
package com.atlassian.jira.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSetImpl implements MessageSet
{
    private final Set<String> errorMessages = new LinkedHashSet<String>();

    public boolean hasAnyErrors()
    {
        return !errorMessages.isEmpty();
    }

    public Set<String> getErrorMessages()
    {
        return Collections.unmodifiableSet(errorMessages);
    }

    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
    }
}
