// Stand-in for the host (Jira): a user's own columns of an issue list.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.crowd.embedded.api.User;

import java.util.List;

public class EditableUserColumnLayoutImpl extends DefaultColumnLayoutImpl
{
    private final User user;

    public EditableUserColumnLayoutImpl(List<ColumnLayoutItem> columnLayoutItems, User user)
    {
        super(columnLayoutItems);
        this.user = user;
    }
}
