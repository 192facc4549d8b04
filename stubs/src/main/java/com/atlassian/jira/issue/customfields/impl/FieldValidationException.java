// Stand-in for the host (Jira): a value of a custom field that can't be taken.
package com.atlassian.jira.issue.customfields.impl;

public class FieldValidationException extends RuntimeException
{
    public FieldValidationException(String message)
    {
        super(message);
    }
}
