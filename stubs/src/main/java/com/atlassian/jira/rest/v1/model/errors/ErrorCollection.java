// Stand-in for the host (Jira REST): the validation errors a REST answer carries.
package com.atlassian.jira.rest.v1.model.errors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ErrorCollection
{
    public static class Builder
    {
        private final List<ValidationError> errors = new ArrayList<ValidationError>();

        public static Builder newBuilder(Collection<ValidationError> errors)
        {
            Builder builder = new Builder();
            builder.errors.addAll(errors);
            return builder;
        }

        public ErrorCollection build()
        {
            return new ErrorCollection(errors);
        }
    }

    private final List<ValidationError> errors;

    private ErrorCollection(List<ValidationError> errors)
    {
        this.errors = errors;
    }

    public List<ValidationError> getErrors()
    {
        return errors;
    }
}
