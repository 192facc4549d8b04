// Stand-in for the host (Jira): an issue as read back from the search index; here a copy of the
// stored issue.
package com.atlassian.jira.issue;

public class DocumentIssueImpl extends IssueImpl
{
    public DocumentIssueImpl(IssueImpl issue)
    {
        super(issue);
    }
}
