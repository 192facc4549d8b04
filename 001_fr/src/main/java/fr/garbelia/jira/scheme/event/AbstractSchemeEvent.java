package fr.garbelia.jira.scheme.event;

import fr.garbelia.jira.scheme.ao.Scheme;

import javax.annotation.Nullable;

/**
 * Event about a scheme.
 */
public class AbstractSchemeEvent<S extends Scheme> {

    @Nullable
    private final S scheme;

    /**
     * Construct a new scheme event
     * 
     * @param scheme
     *            The scheme involved. May be null.
     */
    public AbstractSchemeEvent(@Nullable S scheme) {
        // The scheme may be null, so listeners must check getScheme() before using it.
        this.scheme = scheme;
    }

    /**
     * @return the scheme involved
     */
    @Nullable
    public S getScheme() {
        return scheme;
    }

}
