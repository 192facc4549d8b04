// Stand-in for the host (Jira): the event of a scheme that was created (base of the scheme events).
package com.atlassian.jira.event.scheme;

import com.atlassian.jira.scheme.Scheme;

public class AbstractSchemeEvent
{
    private final Scheme scheme;

    public AbstractSchemeEvent(Scheme scheme)
    {
        this.scheme = scheme;
    }
}
