/*
 * Deletion event carrying only an id and a name, not a configuration object, both passed unchanged
 * to the superclass.
 */
package fr.garbelia.myaatm.worklogtype.config.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeDeletedEvent;

public class WorklogTypeConfigurationSchemeDeletedEvent extends AbstractSchemeDeletedEvent {
    @Internal
    public WorklogTypeConfigurationSchemeDeletedEvent(Long id, String name) {
        super(id, name);
    }
}
