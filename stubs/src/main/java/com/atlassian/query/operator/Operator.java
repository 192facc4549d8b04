// Stand-in for the host (Jira): the operators of the clauses that the plug-in builds.
package com.atlassian.query.operator;

public enum Operator
{
    /**
     * Jira's Operator has many more constants than these two.
     */
    EQUALS("="), IN("in");

    private final String displayString;

    Operator(String displayString)
    {
        this.displayString = displayString;
    }

    public String getDisplayString()
    {
        return displayString;
    }
}
