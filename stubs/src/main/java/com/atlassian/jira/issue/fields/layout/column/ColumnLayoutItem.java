// Stand-in for the host (Jira): a column of an issue list: its field, its place, the cell of an issue.
package com.atlassian.jira.issue.fields.layout.column;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.NavigableField;

import java.util.Map;

public interface ColumnLayoutItem
{
    NavigableField getNavigableField();

    String getHtml(Map displayParams, Issue issue);
}
