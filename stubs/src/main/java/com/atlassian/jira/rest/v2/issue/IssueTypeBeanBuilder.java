// Stand-in for the host (Jira REST): builds the REST view of an issue type.
package com.atlassian.jira.rest.v2.issue;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.issuetype.IssueType;

import javax.ws.rs.core.UriInfo;

public class IssueTypeBeanBuilder
{
    private JiraBaseUrls jiraBaseUrls;
    private IssueType issueType;

    public IssueTypeBeanBuilder jiraBaseUrls(JiraBaseUrls jiraBaseUrls)
    {
        this.jiraBaseUrls = jiraBaseUrls;
        return this;
    }

    public IssueTypeBeanBuilder context(UriInfo uriInfo)
    {
        return this;
    }

    public IssueTypeBeanBuilder issueType(IssueType issueType)
    {
        this.issueType = issueType;
        return this;
    }

    public IssueTypeJsonBean build()
    {
        return new IssueTypeJsonBean(jiraBaseUrls.restApi2BaseUrl() + "issuetype/" + issueType.getId(), issueType.getId(), issueType.getName(),
                issueType.getDescription(), issueType.isSubTask());
    }
}
