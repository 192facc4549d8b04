// Stand-in for the host (Jira): an entry was added to or taken from a scheme.
package com.atlassian.jira.event.scheme;

import com.atlassian.jira.scheme.SchemeEntity;

public class AbstractSchemeEntityEvent
{
    private final Long schemeId;
    private final SchemeEntity schemeEntity;

    public AbstractSchemeEntityEvent(Long schemeId, SchemeEntity schemeEntity)
    {
        this.schemeId = schemeId;
        this.schemeEntity = schemeEntity;
    }

}
