package fr.garbelia.common.database;

import com.atlassian.jira.config.database.DatabaseConfigurationManager;

/**
 * What the plug-in needs to know of the host's database.
 */
public class DatabaseManager
{
    private final DatabaseConfigurationManager databaseConfigurationManager;

    public DatabaseManager(DatabaseConfigurationManager _databaseConfigurationManager)
    {
        this.databaseConfigurationManager = _databaseConfigurationManager;
    }

    /** Whether the host runs on HSQL (its evaluation database). */
    public boolean isHsqlDb()
    {
        // Case is ignored, and a null database type gives false because the literal is the
        // receiver.
        return "hsql".equalsIgnoreCase(databaseConfigurationManager.getDatabaseType());
    }
}
