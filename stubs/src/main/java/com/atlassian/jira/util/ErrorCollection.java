// Stand-in for the host (Jira): errors of a form or a service call.
package com.atlassian.jira.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ErrorCollection
{
    /** Why a request failed. */
    enum Reason
    {
        NOT_FOUND, NOT_LOGGED_IN, FORBIDDEN, VALIDATION_FAILED, SERVER_ERROR
    }

    void addError(String field, String message);

    void addErrorMessage(String message);

    /** Adds the errors of the fields, by field. */
    default void addErrors(Map<String, String> errors)
    {
        errors.forEach(this::addError);
    }

    Map<String, String> getErrors();

    Collection<String> getErrorMessages();

    boolean hasAnyErrors();

    void addReason(Reason reason);

    Set<Reason> getReasons();

    /** Adds the errors and the error messages of another collection. */
    default void addErrorCollection(ErrorCollection errorCollection)
    {
        // Reasons are not copied; Jira's SimpleErrorCollection adds them too.
        addErrors(errorCollection.getErrors());
        errorCollection.getErrorMessages().forEach(this::addErrorMessage);
    }
}
