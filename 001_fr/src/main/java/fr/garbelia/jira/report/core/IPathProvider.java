/*
 * Contract for mapping an item to its GroupDataPath and for exposing the delimiters; only the path
 * delimiter can be set through it.
 */
package fr.garbelia.jira.report.core;

public interface IPathProvider {

    public static final String PATH_DELIM = ".";

    public static final String KEY_DELIM  = "$";

    public abstract GroupDataPath getGroupDataPath(IMappable _data) throws Exception;

    public abstract String getPathDelimiter();

    public abstract String getKeyDelimiter();

    public abstract void setPathDelimiter(String _pathDelimiter);

}
