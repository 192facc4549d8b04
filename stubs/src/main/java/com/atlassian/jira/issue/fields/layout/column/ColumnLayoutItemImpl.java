// Stand-in for the host (Jira): a column of an issue list; its cell is the field's value on the
// issue (a custom field's value, or else the issue's property of the field's id), escaped.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.NavigableField;
import com.opensymphony.util.TextUtils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;

public class ColumnLayoutItemImpl implements ColumnLayoutItem
{
    private final NavigableField navigableField;
    private final int position;

    public ColumnLayoutItemImpl(NavigableField navigableField, int position)
    {
        this.navigableField = navigableField;
        this.position = position;
    }

    public NavigableField getNavigableField()
    {
        return navigableField;
    }

    /**
     * Jira renders the cell with the field's own column view; this stub gives the value's text,
     * HTML-escaped, or "" when there is none.
     */
    public String getHtml(Map displayParams, Issue issue)
    {
        Object value = null;
        if (navigableField instanceof CustomField)
        {
            value = ((CustomField) navigableField).getValue(issue);
        }
        else
        {
            try
            {
                for (PropertyDescriptor property : Introspector.getBeanInfo(Issue.class).getPropertyDescriptors())
                {
                    if (property.getName().equals(navigableField.getId()) && property.getReadMethod() != null)
                    {
                        value = property.getReadMethod().invoke(issue);
                    }
                }
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
    }
}
