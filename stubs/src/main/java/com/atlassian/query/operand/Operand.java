// Stand-in for the host (Jira): the value side of a clause.
package com.atlassian.query.operand;

public interface Operand
{
    /** The operand as JQL text. */
    String getDisplayString();
}
