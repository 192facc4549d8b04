/*
 * Records a worklog type scheme deletion by id and name only, not by scheme object, unlike the
 * other scheme events here.
 */
package fr.garbelia.myaatm.worklogtype.scheme.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeDeletedEvent;

/**
 * Event that represents a WorklogTypeScheme deletion.
 *
 */
public class WorklogTypeSchemeDeletedEvent extends AbstractSchemeDeletedEvent {

    @Internal
    public WorklogTypeSchemeDeletedEvent(final Long id, final String name) {
        super(id, name);
    }
}
