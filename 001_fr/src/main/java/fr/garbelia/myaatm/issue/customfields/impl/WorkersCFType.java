/*
 * Worker custom field showing the workers WorkerManager lists for the issue through getWorkerList;
 * sorting, conversion and indexing are inherited from AbstractWorkersCFType.
 */
package fr.garbelia.myaatm.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.FieldVisibilityManager;

import fr.garbelia.myaatm.issue.workers.WorkerManager;

import java.util.Collection;

/**
 * Type de champ personnalisé pour afficher les [ACTUELS + PRECEDENTS] workers.
 *
 */
public class WorkersCFType extends AbstractWorkersCFType {

    public WorkersCFType(MultiUserConverter multiUserConverter, FieldVisibilityManager _fieldVisibilityManager, WorkerManager _workerManager) {

        super(multiUserConverter, _fieldVisibilityManager, _workerManager);
    }

    public Collection<ApplicationUser> getWorkers(Issue _issue) {

    	// Differs from CurrentWorkersCFType only in calling getWorkerList rather than
    	// getCurrentWorkerList; the result must be non-null for the base class copy.
    	return workerManager.getWorkerList(_issue);
	}

}
