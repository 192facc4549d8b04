// Stand-in for the host (Jira): a search query (its where clause; the stand-in keeps no order).
package com.atlassian.query;

import com.atlassian.query.clause.Clause;

public interface Query
{
    /** The where clause; null when the query matches every issue. */
    Clause getWhereClause();

    /** The query as JQL text. */
    String getQueryString();
}
