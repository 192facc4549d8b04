/*
 * Fixes the generic scheme-updated event to WorklogTypeScheme, holding the scheme after the change
 * and the original before it.
 */
package fr.garbelia.myaatm.worklogtype.scheme.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeUpdatedEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

/**
 * Event that represents a WorklogTypeScheme that is updated
 *
 */
public class WorklogTypeSchemeUpdatedEvent extends  AbstractSchemeUpdatedEvent<WorklogTypeScheme> {

    /**
     * Order matters: the updated scheme comes first and the original second, as passed to the
     * superclass.
     */
    @Internal
    public WorklogTypeSchemeUpdatedEvent(WorklogTypeScheme scheme, WorklogTypeScheme originalScheme) {
        super(scheme, originalScheme);
    }
}
