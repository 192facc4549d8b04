// Stand-in for the host (Jira REST): an issue type as the REST API shows it.
package com.atlassian.jira.issue.fields.rest.json.beans;

public class IssueTypeJsonBean
{
    /**
     * This stub has only five properties, unlike Jira's bean, which also carries the icon URL of
     * the issue type.
     */
    private String self;
    private String id;
    private String name;
    private String description;
    private boolean subtask;

    public IssueTypeJsonBean(String self, String id, String name, String description, boolean subtask)
    {
        this.self = self;
        this.id = id;
        this.name = name;
        this.description = description;
        this.subtask = subtask;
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

    public boolean isSubtask()
    {
        return subtask;
    }
}
