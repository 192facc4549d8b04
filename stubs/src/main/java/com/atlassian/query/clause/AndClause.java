// Stand-in for the host (Jira): the clauses that must all match.
package com.atlassian.query.clause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Unlike Jira's AndClause, this stub has no accept method, so it can't be passed to a clause
 * visitor.
 */
public class AndClause implements Clause
{
    private final List<Clause> clauses;

    public AndClause(Collection<? extends Clause> clauses)
    {
        if (clauses == null || clauses.isEmpty())
        {
            throw new IllegalArgumentException("An AND clause needs at least one clause");
        }
        this.clauses = Collections.unmodifiableList(new ArrayList<Clause>(clauses));
    }

    public String getName()
    {
        return "AND";
    }

    public List<Clause> getClauses()
    {
        return clauses;
    }

    @Override
    public String toString()
    {
        return clauses.stream().map(clause -> clause instanceof TerminalClause ? clause.toString() : "(" + clause + ")")
                .collect(Collectors.joining(" AND "));
    }
}
