// Stand-in for the host (Jira): an issue type of the launcher's data file (no avatar).
package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.issue.IssueConstantImpl;

public class IssueTypeImpl extends IssueConstantImpl implements IssueType
{
    private final boolean subTask;

    public IssueTypeImpl(String id, String name, String description, Long sequence, String iconUrl, boolean subTask)
    {
        super(id, name, description, sequence, iconUrl);
        this.subTask = subTask;
    }

    public boolean isSubTask()
    {
        return subTask;
    }

    public Avatar getAvatar()
    {
        return null;
    }
}
