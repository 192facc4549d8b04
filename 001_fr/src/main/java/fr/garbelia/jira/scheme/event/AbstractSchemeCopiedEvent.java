package fr.garbelia.jira.scheme.event;

import fr.garbelia.jira.scheme.ao.Scheme;

/**
 * A scheme was copied: the new scheme, and the scheme it was copied from.
 */
public class AbstractSchemeCopiedEvent<S extends Scheme> extends AbstractSchemeEvent<S> {

    private final S fromScheme;

    /**
     * Construct a new scheme copied event
     * 
     * @param fromScheme
     *            The scheme copied
     * @param toScheme
     *            The new scheme, the copy. Use #getScheme() to retrieve it
     */
    public AbstractSchemeCopiedEvent(S fromScheme, S toScheme) {
        // The copy becomes the event's scheme, so getScheme() returns the new scheme and
        // getFromScheme() returns its source.
        super(toScheme);
        this.fromScheme = fromScheme;
    }

    /**
     * @return the scheme copied
     * @see #getScheme()
     */
    public S getFromScheme() {
        return fromScheme;
    }

}
