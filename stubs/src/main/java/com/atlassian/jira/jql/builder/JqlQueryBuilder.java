// Stand-in for the host (Jira): starts a query: newBuilder().where() gives the clause builder, whose
// buildQuery() builds the query.
package com.atlassian.jira.jql.builder;

/**
 * The host's builder also has orderBy() and buildQuery(); this one only gives where().
 */
public class JqlQueryBuilder
{
    private final DefaultJqlClauseBuilder whereClauseBuilder = new DefaultJqlClauseBuilder();

    private JqlQueryBuilder()
    {
    }

    public static JqlQueryBuilder newBuilder()
    {
        return new JqlQueryBuilder();
    }

    public JqlClauseBuilder where()
    {
        return whereClauseBuilder;
    }
}
