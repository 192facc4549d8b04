package fr.garbelia.jira.report.core;

/**
 * 
 * Interface allowing to match something and its value
 * 
 */
public interface IMappable {

    /**
     * Wrapped object the key was derived from.
     */
    public abstract Object getObject();

    public abstract Object getKey();

}
