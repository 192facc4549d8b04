// Stand-in for the host (Jira): an issue tab entry that shows a message (an empty tab's).
package com.atlassian.jira.issue.tabpanels;

import com.atlassian.jira.plugin.issuetabpanel.IssueAction;

import java.util.Date;

public class GenericMessageAction implements IssueAction
{
    private final String message;

    public GenericMessageAction(String message)
    {
        this.message = message;
    }

    public String getHtml()
    {
        return "<div class=\"message-container\">" + message + "</div>";
    }

    /** A message took place at no time. */
    public Date getTimePerformed()
    {
        throw new UnsupportedOperationException("A message has no time");
    }

    public boolean isDisplayActionAllTab()
    {
        return false;
    }
}
