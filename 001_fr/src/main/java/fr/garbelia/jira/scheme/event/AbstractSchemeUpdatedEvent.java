package fr.garbelia.jira.scheme.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.ao.Scheme;

import javax.annotation.Nullable;

/**
 * An abstract Scheme updated event. It will be extend by the plugins.
 */
@Internal
public class AbstractSchemeUpdatedEvent<S extends Scheme> extends AbstractSchemeEvent<S> {

    /**
     * Not final, unlike the associated object in the other scheme events, though nothing here
     * reassigns it after construction.
     */
    private S originalScheme;

    /**
     * Construct a new scheme updated event
     * 
     * @param scheme
     *            The modified scheme. May be null (for example, if the event refers to a deleted scheme).
     * @param originalScheme
     *            The original scheme. May be null (for example, if the event refers to a new scheme).
     */
    public AbstractSchemeUpdatedEvent(@Nullable S scheme, @Nullable S originalScheme) {
        // Either argument may be null: a null scheme stands for a deletion, a null original for a
        // creation.
        super(scheme);
        this.originalScheme = originalScheme;
    }

    /**
     * @return the original scheme
     * @see #getScheme()
     */
    @Nullable
    public S getOriginalScheme() {
        return originalScheme;
    }

}
