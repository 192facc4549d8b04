/*
 * Binds the generic removed-from-association event to a WorklogTypeScheme detached from a Project;
 * it mirrors the added-to event and keeps no state of its own.
 */
package fr.garbelia.myaatm.worklogtype.scheme.event;

import com.atlassian.annotations.Internal;
import com.atlassian.jira.project.Project;

import fr.garbelia.jira.scheme.event.AbstractSchemeRemovedFromAssociationEvent;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import javax.annotation.Nonnull;

/**
 * Event that represents a WorklogTypeScheme being removed from a project.
 *
 */
public class WorklogTypeSchemeRemovedFromProjectEvent extends AbstractSchemeRemovedFromAssociationEvent<Project, WorklogTypeScheme> {

    /**
     * Both arguments are non-null, and the scheme comes before the project, as in the added event.
     */
    @Internal
    public WorklogTypeSchemeRemovedFromProjectEvent(@Nonnull final WorklogTypeScheme scheme, @Nonnull final Project project) {
        super(scheme, project);
    }

}
