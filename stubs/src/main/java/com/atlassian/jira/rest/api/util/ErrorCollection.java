// Stand-in for the host (Jira REST): the errors a REST answer carries.
package com.atlassian.jira.rest.api.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErrorCollection
{
    private final List<String> errorMessages = new ArrayList<String>();
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private Integer status;

    public static ErrorCollection of(String... messages)
    {
        return of(Arrays.asList(messages));
    }

    public static ErrorCollection of(Collection<String> messages)
    {
        ErrorCollection errorCollection = new ErrorCollection();
        errorCollection.errorMessages.addAll(messages);
        return errorCollection;
    }

    /** The errors and messages of a service's error collection; its reasons give the HTTP status. */
    public static ErrorCollection of(com.atlassian.jira.util.ErrorCollection errors)
    {
        ErrorCollection errorCollection = of(errors.getErrorMessages());
        errorCollection.errors.putAll(errors.getErrors());
        for (com.atlassian.jira.util.ErrorCollection.Reason reason : errors.getReasons())
        {
            int status;
            switch (reason)
            {
            case NOT_FOUND:
                status = 404;
                break;
            case NOT_LOGGED_IN:
                status = 401;
                break;
            case FORBIDDEN:
                status = 403;
                break;
            case VALIDATION_FAILED:
                status = 400;
                break;
            // Every other reason gives 500 in this stub, while Jira gives some, such as CONFLICT
            // (409), their own status.
            default:
                status = 500;
            }
            errorCollection.status = errorCollection.status == null ? status : Math.max(errorCollection.status, status);
        }
        return errorCollection;
    }

    public ErrorCollection addErrorMessage(String message)
    {
        errorMessages.add(message);
        return this;
    }

    public List<String> getErrorMessages()
    {
        return errorMessages;
    }

    public Map<String, String> getErrors()
    {
        return errors;
    }

    public Integer getStatus()
    {
        return status;
    }

    public boolean hasAnyErrors()
    {
        return !errorMessages.isEmpty() || !errors.isEmpty();
    }

    public String toString()
    {
        return "errorMessages=" + errorMessages + ", errors=" + errors;
    }
}
