/*
 * Partial IPathProvider that keeps the path and key delimiters as settable fields, defaulting to
 * "." and "$". Subclasses supply only getGroupDataPath, which turns an item into its group path.
 */
package fr.garbelia.jira.report.core;

public abstract class APathProvider implements IPathProvider {

    private String pathDelimiter = ".";

    private String keyDelimiter = "$";

    public abstract GroupDataPath getGroupDataPath(IMappable _data) throws Exception;

    public String getPathDelimiter() {
        return this.pathDelimiter;
    }

    public void setPathDelimiter(String _pathDelimiter) {
        this.pathDelimiter = _pathDelimiter;
    }

    public String getKeyDelimiter() {
        return keyDelimiter;
    }

    public void setKeyDelimiter(String keyDelimiter) {
        this.keyDelimiter = keyDelimiter;
    }

}
