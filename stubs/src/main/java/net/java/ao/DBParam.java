// Stand-in for the host's ActiveObjects (net.java.ao): a column and the value it takes when a row
// is created. Two params of the same column and value are equal, so create() takes them once.
package net.java.ao;

import java.util.Objects;

public class DBParam
{
    private final String field;
    private final Object value;

    public DBParam(String field, Object value)
    {
        this.field = Objects.requireNonNull(field, "Field cannot be null");
        this.value = value;
    }

    public String getField()
    {
        return field;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DBParam && ((DBParam) obj).field.equals(field) && Objects.equals(((DBParam) obj).value, value);
    }

    @Override
    public int hashCode()
    {
        return field.hashCode() + Objects.hashCode(value);
    }
}
