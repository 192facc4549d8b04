/*
 * Fixes the generic scheme-copied event to WorklogTypeScheme, pairing the source scheme with the
 * new one built from it.
 */
package fr.garbelia.myaatm.worklogtype.scheme.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeCopiedEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

/**
 * Event that represents a WorklogTypeScheme being created from another WorklogTypeScheme.
 *
 */
public class WorklogTypeSchemeCopiedEvent extends AbstractSchemeCopiedEvent<WorklogTypeScheme> {

    /**
     * Arguments go to the superclass in the same order: the source first, then the copy.
     */
    @Internal
    public WorklogTypeSchemeCopiedEvent(WorklogTypeScheme fromScheme, WorklogTypeScheme toScheme) {
        super(fromScheme, toScheme);
    }
}
