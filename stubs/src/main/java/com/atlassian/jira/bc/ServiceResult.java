// Stand-in for the host (Jira): the result of a service's check.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public interface ServiceResult
{
    boolean isValid();

    ErrorCollection getErrorCollection();
}
