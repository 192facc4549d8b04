// Stand-in for the host (Jira): the values of an "in" clause.
package com.atlassian.jira.jql.builder;

import java.util.Collection;

public interface ValueBuilder
{
    JqlClauseBuilder numbers(Collection<Long> values);
}
