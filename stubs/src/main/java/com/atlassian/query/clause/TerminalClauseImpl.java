// Stand-in for the host (Jira): a clause on one field.
package com.atlassian.query.clause;

import com.atlassian.query.operand.Operand;
import com.atlassian.query.operator.Operator;

import java.util.Collections;
import java.util.List;

/**
 * Unlike Jira's TerminalClauseImpl, this stub has no accept method, so it can't be passed to a
 * clause visitor.
 */
public class TerminalClauseImpl implements TerminalClause
{
    private final String name;
    private final Operator operator;
    private final Operand operand;

    public TerminalClauseImpl(String name, Operator operator, Operand operand)
    {
        if (name == null || operator == null || operand == null)
        {
            throw new IllegalArgumentException("A terminal clause needs a field, an operator and an operand");
        }
        this.name = name;
        this.operator = operator;
        this.operand = operand;
    }

    public String getName()
    {
        return name;
    }

    public List<Clause> getClauses()
    {
        return Collections.emptyList();
    }

    public Operator getOperator()
    {
        return operator;
    }

    public Operand getOperand()
    {
        return operand;
    }

    @Override
    public String toString()
    {
        return name + " " + operator.getDisplayString() + " " + operand.getDisplayString();
    }
}
