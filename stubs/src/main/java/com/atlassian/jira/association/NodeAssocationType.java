// Stand-in for the host (Jira): a kind of association between two entities.
package com.atlassian.jira.association;

public class NodeAssocationType
{
    private final String name;
    private final String sourceEntityName;
    private final String sinkEntityName;

    public NodeAssocationType(String name, String sourceEntityName, String sinkEntityName)
    {
        this.name = name;
        this.sourceEntityName = sourceEntityName;
        this.sinkEntityName = sinkEntityName;
    }

    public String getName()
    {
        return name;
    }

    public String getSourceEntityName()
    {
        return sourceEntityName;
    }

    public String getSinkEntityName()
    {
        return sinkEntityName;
    }
}
