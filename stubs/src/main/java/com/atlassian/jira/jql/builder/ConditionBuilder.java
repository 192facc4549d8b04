// Stand-in for the host (Jira): the operator and value of a clause on a field; each completes the
// clause and returns its clause builder.
package com.atlassian.jira.jql.builder;

import java.util.Date;

public interface ConditionBuilder
{
    JqlClauseBuilder eq(Long value);

    /** Equal to the date, given to the minute ("yyyy-MM-dd HH:mm", the host's time zone). */
    JqlClauseBuilder eq(Date date);

    ValueBuilder in();
}
