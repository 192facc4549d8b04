// Stand-in for the host (Jira): the clause builder; keeps the clauses added, joined by AND.
package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Collects clauses in order, and buildQuery joins them in one AND clause. The and() method only
 * marks that the next clause may follow, so add rejects a second clause unless and() or
 * defaultAnd() came before it. This stub knows only AND, unlike the host's builder, which also
 * offers or(), not() and grouping.
 */
public class DefaultJqlClauseBuilder implements JqlClauseBuilder
{
    /** How a date is written in a clause. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private final List<Clause> clauses = new ArrayList<Clause>();
    private boolean operatorPending;
    private boolean defaultAnd;

    public JqlClauseBuilder defaultAnd()
    {
        defaultAnd = true;
        return this;
    }

    public JqlClauseBuilder and()
    {
        if (clauses.isEmpty() || operatorPending)
        {
            throw new IllegalStateException("and() must follow a clause");
        }
        operatorPending = true;
        return this;
    }

    public JqlClauseBuilder project(Long... projectIds)
    {
        if (projectIds == null || projectIds.length == 0)
        {
            throw new IllegalArgumentException("No project id");
        }
        return projectIds.length == 1 ? project().eq(projectIds[0]) : project().in().numbers(Arrays.asList(projectIds));
    }

    public ConditionBuilder project()
    {
        return new FieldCondition("project");
    }

    public ConditionBuilder category()
    {
        return new FieldCondition("category");
    }

    public JqlClauseBuilder reporterUser(String userName)
    {
        if (userName == null)
        {
            throw new IllegalArgumentException("No user name");
        }
        return add(new TerminalClauseImpl("reporter", Operator.EQUALS, new SingleValueOperand(userName)));
    }

    public ConditionBuilder customField(Long id)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("No custom field id");
        }
        return new FieldCondition("cf[" + id + "]");
    }

    public Query buildQuery()
    {
        if (operatorPending)
        {
            throw new IllegalStateException("The query ends with and()");
        }
        if (clauses.isEmpty())
        {
            return new QueryImpl(null);
        }
        return new QueryImpl(clauses.size() == 1 ? clauses.get(0) : new AndClause(clauses));
    }

    private JqlClauseBuilder add(Clause clause)
    {
        if (!clauses.isEmpty() && !operatorPending && !defaultAnd)
        {
            throw new IllegalStateException("A clause can't follow another without and(): call and() or defaultAnd() first");
        }
        clauses.add(clause);
        operatorPending = false;
        return this;
    }

    /** A condition on one field, which adds its clause to this builder. */
    private class FieldCondition implements ConditionBuilder, ValueBuilder
    {
        private final String field;

        FieldCondition(String field)
        {
            this.field = field;
        }

        public JqlClauseBuilder eq(Long value)
        {
            if (value == null)
            {
                throw new IllegalArgumentException("No value for " + field);
            }
            return add(new TerminalClauseImpl(field, Operator.EQUALS, new SingleValueOperand(value)));
        }

        public JqlClauseBuilder eq(Date date)
        {
            if (date == null)
            {
                throw new IllegalArgumentException("No date for " + field);
            }
            return add(new TerminalClauseImpl(field, Operator.EQUALS, new SingleValueOperand(new SimpleDateFormat(DATE_FORMAT).format(date))));
        }

        public ValueBuilder in()
        {
            return this;
        }

        public JqlClauseBuilder numbers(Collection<Long> values)
        {
            if (values == null || values.isEmpty())
            {
                throw new IllegalArgumentException("No values for " + field);
            }
            List<Operand> operands = new ArrayList<Operand>();
            for (Long value : values)
            {
                if (value == null)
                {
                    throw new IllegalArgumentException("A null value for " + field);
                }
                operands.add(new SingleValueOperand(value));
            }
            return add(new TerminalClauseImpl(field, Operator.IN, new MultiValueOperand(operands)));
        }
    }
}
