/*
 * Update event that keeps both the new and the prior state of a worklog type configuration.
 */
package fr.garbelia.myaatm.worklogtype.config.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeUpdatedEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;

/**
 * Used to indicate that a WorklogTypeConfiguration has been updated.
 */
public class WorklogTypeConfigurationSchemeUpdatedEvent extends AbstractSchemeUpdatedEvent<WorklogTypeConfiguration> {
    /**
     * The current configuration comes first and the original second, the order the superclass
     * constructor receives them.
     */
    @Internal
    public WorklogTypeConfigurationSchemeUpdatedEvent(WorklogTypeConfiguration scheme,
            WorklogTypeConfiguration originalScheme) {
        super(scheme, originalScheme);
    }
}
