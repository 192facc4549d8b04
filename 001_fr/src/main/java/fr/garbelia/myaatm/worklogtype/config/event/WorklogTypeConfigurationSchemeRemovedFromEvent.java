/*
 * Event pairing a worklog type configuration with the worklog type scheme it was removed from,
 * mirroring the added-to event.
 */
package fr.garbelia.myaatm.worklogtype.config.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeRemovedFromAssociationEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import javax.annotation.Nonnull;

public class WorklogTypeConfigurationSchemeRemovedFromEvent
        extends AbstractSchemeRemovedFromAssociationEvent<WorklogTypeScheme, WorklogTypeConfiguration> {
    /**
     * Configuration comes first and scheme second, the reverse of the generic argument order; the
     * superclass receives them in that same order.
     */
    @Internal
    public WorklogTypeConfigurationSchemeRemovedFromEvent(@Nonnull final WorklogTypeConfiguration scheme,
            @Nonnull final WorklogTypeScheme _worklogTypeScheme) {
        super(scheme, _worklogTypeScheme);
    }
}
