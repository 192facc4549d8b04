// Stand-in for the host (Jira): errors collected by a check.
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleErrorCollection implements ErrorCollection
{
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final List<String> errorMessages = new ArrayList<String>();
    private final Set<Reason> reasons = EnumSet.noneOf(Reason.class);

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
        reasons.addAll(errorCollection.getReasons());
    }

    public Map<String, String> getErrors()
    {
        return errors;
    }

    public Collection<String> getErrorMessages()
    {
        return errorMessages;
    }

    public void addReason(Reason reason)
    {
        reasons.add(reason);
    }

    public Set<Reason> getReasons()
    {
        return reasons;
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
