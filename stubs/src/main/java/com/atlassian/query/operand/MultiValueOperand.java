// Stand-in for the host (Jira): a list of values, for the "in" operator.
package com.atlassian.query.operand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MultiValueOperand implements Operand
{
    private final List<Operand> values;

    public MultiValueOperand(Collection<? extends Operand> values)
    {
        if (values == null || values.isEmpty())
        {
            throw new IllegalArgumentException("A list of values can't be empty");
        }
        this.values = Collections.unmodifiableList(new ArrayList<Operand>(values));
    }

    public List<Operand> getValues()
    {
        return values;
    }

    public String getDisplayString()
    {
        return values.stream().map(Operand::getDisplayString).collect(Collectors.joining(", ", "(", ")"));
    }
}
