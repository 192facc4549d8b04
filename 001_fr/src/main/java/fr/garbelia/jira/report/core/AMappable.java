package fr.garbelia.jira.report.core;

/**
 * 
 * Base class holding an object that can be mapped by a key
 * 
 */
public abstract class AMappable implements IMappable {

    /**
     * Wrapped object; subclasses decide how getKey derives a key from it.
     */
    protected Object object;

    public AMappable(Object _object) {
        object = _object;
    }

    public abstract Object getKey();

    public Object getObject() {
        return object;
    }

}
