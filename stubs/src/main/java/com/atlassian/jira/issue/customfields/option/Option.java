// Stand-in for the host (Jira): an option of a select custom field.
package com.atlassian.jira.issue.customfields.option;

public interface Option
{
    Long getOptionId();

    String getValue();
}
