// Stand-in for the host (Jira REST): an issue status as the REST API shows it.
package com.atlassian.jira.issue.fields.rest.json.beans;

import com.atlassian.jira.issue.status.Status;

/**
 * Copies the status's values, linked under the REST 2 base; the host's bean also has a status
 * category.
 */
public class StatusJsonBean
{
    private String self;
    private String id;
    private String name;
    private String description;
    private String iconUrl;

    public static StatusJsonBean bean(Status status, JiraBaseUrls urls)
    {
        StatusJsonBean bean = new StatusJsonBean();
        bean.self = urls.restApi2BaseUrl() + "status/" + status.getId();
        bean.id = status.getId();
        bean.name = status.getName();
        bean.description = status.getDescription();
        bean.iconUrl = status.getIconUrl() == null ? null : urls.baseUrl() + status.getIconUrl();
        return bean;
    }

    public String id()
    {
        return id;
    }

    public String getSelf()
    {
        return self;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }
}
