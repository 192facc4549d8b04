// Stand-in for the host (Jira): a test on a value.
package com.atlassian.jira.util;

public interface Predicate<T>
{
    boolean evaluate(T input);
}
