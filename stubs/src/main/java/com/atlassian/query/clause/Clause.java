// Stand-in for the host (Jira): a clause of a query's where clause; its toString is its JQL text.
package com.atlassian.query.clause;

import java.util.List;

public interface Clause
{
    /** The field of a terminal clause ("project", "cf[10001]"...), or the operator of the others. */
    String getName();

    /** The sub-clauses; none for a terminal clause. */
    List<Clause> getClauses();
}
