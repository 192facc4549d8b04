// Stand-in for the host (Jira): the base URLs of the host and of its REST API.
package com.atlassian.jira.issue.fields.rest.json.beans;

public interface JiraBaseUrls
{
    String baseUrl();

    String restApi2BaseUrl();
}
