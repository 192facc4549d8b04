// Stand-in for the host (Jira): builds a where clause, one clause after another; each call adds to
// this builder and returns it. Two clauses need and() between them, unless defaultAnd() was called.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;

public interface JqlClauseBuilder
{
    /** Joins the clauses that follow with AND when no operator is given. */
    JqlClauseBuilder defaultAnd();

    /** AND between the clause before and the one after. */
    JqlClauseBuilder and();

    /** "project = id" for one id, "project in (ids)" for more. */
    JqlClauseBuilder project(Long... projectIds);

    /** A condition on the project. */
    ConditionBuilder project();

    /** A condition on the project's category. */
    ConditionBuilder category();

    /** "reporter = userName". */
    JqlClauseBuilder reporterUser(String userName);

    /** A condition on the custom field of this id ("cf[id]"). */
    ConditionBuilder customField(Long id);

    Query buildQuery();
}
