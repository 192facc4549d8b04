/*
 * Worker custom field limited to the issue's current workers as reported by WorkerManager;
 * sorting, conversion and indexing come from AbstractWorkersCFType.
 */
package fr.garbelia.myaatm.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.FieldVisibilityManager;

import fr.garbelia.myaatm.issue.workers.WorkerManager;

import java.util.Collection;

/**
 * Type de champ personnalisé pour afficher les [ACTUELS] workers.
 *
 */
public class CurrentWorkersCFType extends AbstractWorkersCFType {

    public CurrentWorkersCFType(MultiUserConverter multiUserConverter, FieldVisibilityManager _fieldVisibilityManager, WorkerManager _workerManager) {

        super(multiUserConverter, _fieldVisibilityManager, _workerManager);

    }

    public Collection<ApplicationUser> getWorkers(Issue _issue) {
    	// The base class copies this collection before sorting it, so the collection returned by
    	// the manager is not reordered here.
    	return workerManager.getCurrentWorkerList(_issue);
	}

}
