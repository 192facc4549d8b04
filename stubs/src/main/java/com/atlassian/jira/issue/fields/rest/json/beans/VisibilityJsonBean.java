// Stand-in for the host (Jira REST): who may see a comment or a worklog: a group or a project role.
package com.atlassian.jira.issue.fields.rest.json.beans;

public class VisibilityJsonBean
{
    public enum VisibilityType
    {
        group, role
    }

    private VisibilityType type;
    private String value;

    public VisibilityJsonBean()
    {
    }

    public VisibilityJsonBean(VisibilityType type, String value)
    {
        this.type = type;
        this.value = value;
    }

    public VisibilityType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }
}
