package fr.garbelia.jira.scheme.event;

import com.atlassian.annotations.Internal;
import com.google.common.base.Preconditions;

import fr.garbelia.jira.scheme.ao.Scheme;

import javax.annotation.Nonnull;

/**
 * An abstract scheme added to event. It will be extend by the plugins.
 */
public abstract class AbstractSchemeAddedToEvent<T, S extends Scheme> extends AbstractSchemeEvent<S> {

    @Nonnull
    private final T associatedObject;

    /**
     * Construct a new scheme added event
     * 
     * @param scheme
     *            The scheme involved (Non null). Use Scheme#getId() to retrieve the id of the scheme
     * @param _associatedObject
     *            The object associated with the scheme (Non null)
     */
    @Internal
    public AbstractSchemeAddedToEvent(@Nonnull S scheme, @Nonnull T _associatedObject) {
        super(scheme);
        // The constructor does not check the @Nonnull contract, so a null associated object is
        // stored as given.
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

    /**
     * @return the name of the scheme which has been added to the associated object
     * @see #getScheme()
     */
    @Nonnull
    public String getSchemeName() {
        // checkNotNull throws a NullPointerException here if the base event holds no scheme,
        // rather than failing later inside getName().
        return Preconditions.checkNotNull(getScheme()).getName();
    }

    /**
     * @return the id of the scheme which has been added to the associated object
     * @see #getScheme()
     */
    @Nonnull
    public Long getSchemeId() {
        // Same guard as getSchemeName(): a missing scheme fails at this call with a
        // NullPointerException.
        return Preconditions.checkNotNull(getScheme()).getId();
    }

}
