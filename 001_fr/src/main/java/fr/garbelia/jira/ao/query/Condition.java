package fr.garbelia.jira.ao.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of an ActiveObjects query: "COLUMN operator ?" terms joined by one logical operator
 * (AND or OR), with their parameters in order.
 */
public class Condition
{
    /**
     * Starts an empty condition whose terms are joined by AND or by OR.
     */
    public static class Builder
    {
        public static Condition and()
        {
            return new Condition("AND");
        }

        public static Condition or()
        {
            return new Condition("OR");
        }
    }

    private final String logicalOperator;
    private final List<String> terms = new ArrayList<String>();
    private final List<Object> parameters = new ArrayList<Object>();

    private Condition(String _logicalOperator)
    {
        logicalOperator = _logicalOperator;
    }

    /**
     * The operator passed to the Builder joins every term, so and() on an OR condition still joins
     * with OR.
     */
    public Condition and(String _column, String _operator, Object _value)
    {
        return add(_column, _operator, _value);
    }

    public Condition or(String _column, String _operator, Object _value)
    {
        return add(_column, _operator, _value);
    }

    private Condition add(String _column, String _operator, Object _value)
    {
        // Column and operator go into the clause text; only the value is bound, and its position
        // matches the term's.
        terms.add(_column + " " + _operator + " ?");
        parameters.add(_value);
        return this;
    }

    public boolean hasCriteria()
    {
        return !terms.isEmpty();
    }

    /**
     * @return the where clause, such as "NAME = ? AND DESCRIPTION = ?"
     */
    public String getWhereClause()
    {
        // With no terms this is an empty string, so call hasCriteria() first. Example: OR with
        // "NAME = ?" and "ID > ?" gives "NAME = ? OR ID > ?".
        return String.join(" " + logicalOperator + " ", terms);
    }

    public Object[] getParameters()
    {
        return parameters.toArray();
    }
}
