// Stand-in for the host (Jira): the columns of an issue list.
package com.atlassian.jira.issue.fields.layout.column;

import java.util.List;

public class DefaultColumnLayoutImpl
{
    private final List<ColumnLayoutItem> columnLayoutItems;

    public DefaultColumnLayoutImpl(List<ColumnLayoutItem> columnLayoutItems)
    {
        this.columnLayoutItems = columnLayoutItems;
    }

    public List<ColumnLayoutItem> getColumnLayoutItems()
    {
        return columnLayoutItems;
    }
}
