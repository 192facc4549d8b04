// Stand-in for the host (Jira): argument checks.
package com.atlassian.jira.util.dbc;

public final class Assertions
{
    private Assertions()
    {
    }

    public static <T> T notNull(String name, T value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " should not be null!");
        }
        return value;
    }

    public static String notBlank(String name, String value)
    {
        if (notNull(name, value).trim().isEmpty())
        {
            throw new IllegalArgumentException(name + " should not be empty!");
        }
        return value;
    }

    public static <T extends Iterable<?>> T containsNoNulls(String name, T values)
    {
        int i = 0;
        for (Object value : notNull(name, values))
        {
            if (value == null)
            {
                throw new IllegalArgumentException(name + " should not contain a null value at index " + i);
            }
            i++;
        }
        return values;
    }
}
