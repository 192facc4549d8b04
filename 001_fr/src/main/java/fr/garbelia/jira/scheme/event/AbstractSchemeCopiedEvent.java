package fr.garbelia.jira.scheme.event;

import fr.garbelia.jira.scheme.ao.Scheme;

/**
 * A scheme was copied: the new scheme, and the scheme it was copied from.
 */
public class AbstractSchemeCopiedEvent<S extends Scheme> extends AbstractSchemeEvent<S>
{
    private final S fromScheme;

    public AbstractSchemeCopiedEvent(S fromScheme, S toScheme)
    {
        super(toScheme);
        this.fromScheme = fromScheme;
    }

    public S getFromScheme()
    {
        return fromScheme;
    }
}
