// Stand-in for the host (Jira): one entry of an issue tab.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Date;

public interface IssueAction
{
    String getHtml();

    /** When what the entry shows took place (the host sorts the entries of the "All" tab by it). */
    Date getTimePerformed();

    /** Whether the entry shows in the "All" tab too. */
    boolean isDisplayActionAllTab();
}
