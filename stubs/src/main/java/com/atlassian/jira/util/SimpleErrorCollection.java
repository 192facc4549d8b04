// Stand-in for the host (Jira): errors collected by a check.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleErrorCollection implements ErrorCollection
{
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final List<String> errorMessages = new ArrayList<String>();

    public void addError(String field, String message)
    {
        errors.put(field, message);
    }

    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
    }

    public void addErrorCollection(ErrorCollection errorCollection)
    {
        errors.putAll(errorCollection.getErrors());
        errorMessages.addAll(errorCollection.getErrorMessages());
    }

    public Map<String, String> getErrors()
    {
        return errors;
    }

    public Collection<String> getErrorMessages()
    {
        return errorMessages;
    }

    public boolean hasAnyErrors()
    {
        return !errors.isEmpty() || !errorMessages.isEmpty();
    }

    public String toString()
    {
        return "Errors: " + errors + "\nError Messages: " + errorMessages;
    }
}
