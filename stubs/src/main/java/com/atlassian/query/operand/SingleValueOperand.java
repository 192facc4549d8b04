// Stand-in for the host (Jira): one value, a number or a text.
package com.atlassian.query.operand;

public class SingleValueOperand implements Operand
{
    private final Long longValue;
    private final String stringValue;

    public SingleValueOperand(Long longValue)
    {
        if (longValue == null)
        {
            throw new IllegalArgumentException("No value");
        }
        this.longValue = longValue;
        this.stringValue = null;
    }

    public SingleValueOperand(String stringValue)
    {
        if (stringValue == null)
        {
            throw new IllegalArgumentException("No value");
        }
        this.longValue = null;
        this.stringValue = stringValue;
    }

    /** The number; null for a text. */
    public Long getLongValue()
    {
        return longValue;
    }

    /** The text; null for a number. */
    public String getStringValue()
    {
        return stringValue;
    }

    public String getDisplayString()
    {
        return longValue != null ? longValue.toString() : "\"" + stringValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
