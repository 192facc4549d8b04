// Stand-in for the host (Jira): a scheme's name or description changed.
package com.atlassian.jira.event.scheme;

import com.atlassian.jira.scheme.Scheme;

public class AbstractSchemeUpdatedEvent extends AbstractSchemeEvent
{
    private final Scheme originalScheme;

    public AbstractSchemeUpdatedEvent(Scheme scheme, Scheme originalScheme)
    {
        super(scheme);
        this.originalScheme = originalScheme;
    }

}
