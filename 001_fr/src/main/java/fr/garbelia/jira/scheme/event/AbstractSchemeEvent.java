package fr.garbelia.jira.scheme.event;

import fr.garbelia.jira.scheme.ao.Scheme;

import javax.annotation.Nullable;

/**
 * Event about a scheme.
 */
public class AbstractSchemeEvent<S extends Scheme>
{
    @Nullable
    private final S scheme;

    public AbstractSchemeEvent(@Nullable S scheme)
    {
        this.scheme = scheme;
    }

    @Nullable
    public S getScheme()
    {
        return scheme;
    }
}
