package fr.garbelia.jira.scheme.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.ao.Scheme;

import javax.annotation.Nonnull;

/**
 * An abstract scheme removed from association event. It will be extend by the plugins.
 */
public class AbstractSchemeRemovedFromAssociationEvent<T,S extends Scheme> extends AbstractSchemeEvent<S> {

    /**
     * Unlike the added-to event, this class is not abstract and offers no scheme name or id
     * helpers, so callers read them through getScheme().
     */
    @Nonnull
    private final T associatedObject;

    /**
     * Construct a new scheme removed from association event
     * 
     * @param scheme
     *            The scheme involved (Non null). Use Scheme#getId() to retrieve the id of the scheme
     * @param _associatedObject
     *            The object associated with the scheme (Non null)
     */
    @Internal
    public AbstractSchemeRemovedFromAssociationEvent(@Nonnull S scheme, @Nonnull T _associatedObject) {
        super(scheme);
        // Stored without a null check, so the @Nonnull annotations on this field and getter rely
        // on callers.
        associatedObject = _associatedObject;
    }

    /**
     * Get the associated object. Return a Project or an IssueType (and maybe another type later)
     * 
     * @return the associatedObject
     */
    @Nonnull
    public T getAssociatedObject() {
        return associatedObject;
    }

}
