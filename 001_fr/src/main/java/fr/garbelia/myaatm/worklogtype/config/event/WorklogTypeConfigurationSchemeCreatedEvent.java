/*
 * Event wrapping a single worklog type configuration and handing it straight to the generic
 * scheme-event superclass.
 */
package fr.garbelia.myaatm.worklogtype.config.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;

/**
 * Used to indicate that a new WorklogTypeConfiguration has been created.
 *
 */
public class WorklogTypeConfigurationSchemeCreatedEvent extends AbstractSchemeEvent<WorklogTypeConfiguration> {
    @Internal
    public WorklogTypeConfigurationSchemeCreatedEvent(WorklogTypeConfiguration scheme) {
        super(scheme);
    }
}
