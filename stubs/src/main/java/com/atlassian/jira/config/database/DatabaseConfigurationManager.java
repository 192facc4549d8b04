// Stand-in for the host (Jira): the database the host runs on. Here it is the in-memory store of
// the entity engine stand-in.
package com.atlassian.jira.config.database;

public class DatabaseConfigurationManager
{
    /** The type of the database: "memory" here ("hsql", "postgres72", ... in the host). */
    public String getDatabaseType()
    {
        return "memory";
    }
}
