/*
 * Fixes the generic scheme event to WorklogTypeScheme, carrying only the newly created scheme.
 */
package fr.garbelia.myaatm.worklogtype.scheme.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

/**
 * Event represents a scheme being created.
 *
 */
public class WorklogTypeSchemeCreatedEvent extends AbstractSchemeEvent<WorklogTypeScheme> {

    /**
     * Marked internal; the created scheme is the only data handed to the superclass.
     */
    @Internal
    public WorklogTypeSchemeCreatedEvent(WorklogTypeScheme scheme) {
        super(scheme);
    }
}
