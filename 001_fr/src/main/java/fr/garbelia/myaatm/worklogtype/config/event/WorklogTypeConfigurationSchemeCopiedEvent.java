/*
 * Event recording that one worklog type configuration was copied into another, passing the source
 * and then the target to the generic copied-event superclass.
 */
package fr.garbelia.myaatm.worklogtype.config.event;

import com.atlassian.annotations.Internal;

import fr.garbelia.jira.scheme.event.AbstractSchemeCopiedEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;

public class WorklogTypeConfigurationSchemeCopiedEvent extends AbstractSchemeCopiedEvent<WorklogTypeConfiguration> {

    @Internal
    public WorklogTypeConfigurationSchemeCopiedEvent(WorklogTypeConfiguration fromScheme, WorklogTypeConfiguration toScheme) {
        super(fromScheme, toScheme);
    }
}
