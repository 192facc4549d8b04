/*
 * Binds the generic scheme-added event to Project targets and WorklogTypeScheme schemes; it adds
 * no state of its own.
 */
package fr.garbelia.myaatm.worklogtype.scheme.event;

import com.atlassian.jira.project.Project;

import fr.garbelia.jira.scheme.event.AbstractSchemeAddedToEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import javax.annotation.Nonnull;

/**
 * Event that represents a WorklogTypeScheme being associated to a Project
 *
 */
public class WorklogTypeSchemeAddedToEvent extends AbstractSchemeAddedToEvent<Project, WorklogTypeScheme> {

    /**
     * Both arguments are marked non-null, and the scheme comes first, then the project.
     */
    public WorklogTypeSchemeAddedToEvent(@Nonnull final WorklogTypeScheme scheme, @Nonnull final Project project) {
        super(scheme, project);
    }
}
