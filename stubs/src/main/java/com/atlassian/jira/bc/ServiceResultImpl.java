// Stand-in for the host (Jira): a service result, valid when its errors are empty.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public class ServiceResultImpl implements ServiceResult
{
    private final ErrorCollection errorCollection;

    public ServiceResultImpl(ErrorCollection errorCollection)
    {
        this.errorCollection = errorCollection;
    }

    public boolean isValid()
    {
        return !errorCollection.hasAnyErrors();
    }

    public ErrorCollection getErrorCollection()
    {
        return errorCollection;
    }
}
