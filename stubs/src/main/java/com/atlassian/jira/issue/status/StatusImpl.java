// Stand-in for the host (Jira): a status of the launcher's data file.
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstantImpl;

public class StatusImpl extends IssueConstantImpl implements Status, SimpleStatus
{
    public StatusImpl(String id, String name, String description, Long sequence, String iconUrl)
    {
        super(id, name, description, sequence, iconUrl);
    }

    public SimpleStatus getSimpleStatus()
    {
        return this;
    }
}
