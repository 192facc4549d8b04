/*
 * Event pairing a worklog type configuration with the worklog type scheme it was added to.
 */
package fr.garbelia.myaatm.worklogtype.config.event;

import fr.garbelia.jira.scheme.event.AbstractSchemeAddedToEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import javax.annotation.Nonnull;

public class WorklogTypeConfigurationSchemeAddedToEvent
        extends AbstractSchemeAddedToEvent<WorklogTypeScheme, WorklogTypeConfiguration> {
    /**
     * Takes the configuration first, though the generic arguments list the scheme type first; both
     * go to the superclass in the order received.
     */
    public WorklogTypeConfigurationSchemeAddedToEvent(@Nonnull final WorklogTypeConfiguration scheme,
            @Nonnull final WorklogTypeScheme _worklogTypeScheme) {
        super(scheme, _worklogTypeScheme);
    }
}
