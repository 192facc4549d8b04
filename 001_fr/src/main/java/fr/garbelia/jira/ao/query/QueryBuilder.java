package fr.garbelia.jira.ao.query;

import net.java.ao.Query;

/**
 * Applies a {@link Condition} to an ActiveObjects query.
 */
public class QueryBuilder
{
    public static void applyWhereClause(Query _query, Condition _condition)
    {
        // The parameters bind to the ? placeholders in the order the terms were added.
        _query.where(_condition.getWhereClause(), _condition.getParameters());
    }
}
