// Stand-in for the host (Jira): a search: its query and, once saved as a filter, its id, owner
// (by user name) and name.
package com.atlassian.jira.issue.search;

import com.atlassian.query.Query;

public class SearchRequest
{
    private Long id;
    private String name;
    private String description;
    private String ownerUserName;
    private Query query;

    public SearchRequest()
    {
    }

    /** A saved filter of this id. */
    public SearchRequest(Query query, String ownerUserName, String name, String description, Long id)
    {
        this.query = query;
        this.ownerUserName = ownerUserName;
        this.name = name;
        this.description = description;
        this.id = id;
    }

    /** The filter's id; null while the search is not saved. */
    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getOwnerUserName()
    {
        return ownerUserName;
    }

    public void setOwnerUserName(String ownerUserName)
    {
        this.ownerUserName = ownerUserName;
    }

    public Query getQuery()
    {
        return query;
    }

    public void setQuery(Query query)
    {
        this.query = query;
    }

    @Override
    public String toString()
    {
        return "SearchRequest[id=" + id + ", name=" + name + ", owner=" + ownerUserName + ", query=" + query + "]";
    }
}
