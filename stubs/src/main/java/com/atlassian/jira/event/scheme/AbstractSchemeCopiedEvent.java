// Stand-in for the host (Jira): a scheme was copied into a new one.
package com.atlassian.jira.event.scheme;

import com.atlassian.jira.scheme.Scheme;

public class AbstractSchemeCopiedEvent extends AbstractSchemeEvent
{
    private final Scheme fromScheme;

    public AbstractSchemeCopiedEvent(Scheme fromScheme, Scheme toScheme)
    {
        super(toScheme);
        this.fromScheme = fromScheme;
    }

}
