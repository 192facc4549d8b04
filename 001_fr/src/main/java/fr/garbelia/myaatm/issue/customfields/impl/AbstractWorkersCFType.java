/*
 * Calculated Jira user-list custom field whose value is computed from the issue instead of being
 * stored. Each subclass supplies getWorkers, and getValueFromIssue copies that collection into a
 * list sorted by user name. Users are turned into database strings and back through the shared
 * MultiUserConverter. getRelatedIndexers hands that same converter, along with the field
 * visibility manager, to the indexer provider.
 */
package fr.garbelia.myaatm.issue.customfields.impl;

import com.garbelia.jira.issue.index.indexers.impl.CustomFieldIndexerProvider;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comparator.ApplicationUserBestNameComparator;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.customfields.impl.CalculatedCFType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.notification.type.UserCFNotificationTypeAware;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.FieldVisibilityManager;

import fr.garbelia.myaatm.issue.workers.WorkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Classe abstraite pour les types de champs pour afficher les workers, et leur état (Actuel ou Précédent)
 *
 */
public abstract class AbstractWorkersCFType extends CalculatedCFType implements UserCFNotificationTypeAware {

    protected final MultiUserConverter multiUserConverter;

    /**
     * Shared comparator with no state; getValueFromIssue reaches it through WorkersCFType, which
     * inherits this same static instance.
     */
    public static final ApplicationUserBestNameComparator NAME_COMPARATOR = new ApplicationUserBestNameComparator();

    protected WorkerManager workerManager;

    private FieldVisibilityManager fieldVisibilityManager;

    public AbstractWorkersCFType(MultiUserConverter multiUserConverter, FieldVisibilityManager _fieldVisibilityManager, WorkerManager _workerManager) {

        this.fieldVisibilityManager = _fieldVisibilityManager;
        this.multiUserConverter = multiUserConverter;
        workerManager = _workerManager;
    }
    
    /**
     * Subclasses return the users to show for the issue; the result must not be null, because
     * getValueFromIssue copies it into a new list.
     */
    public abstract Collection<ApplicationUser> getWorkers(Issue _issue);

    public String getStringFromSingularObject(final Object singularObject) {
        // Expects an ApplicationUser; any other object type fails the cast.
        return multiUserConverter.getDbString((ApplicationUser) singularObject);
    }

    public Object getSingularObjectFromString(final String dbString) throws FieldValidationException {
        return multiUserConverter.getUser(dbString);
    }
    
    //overidde
    public Object getValueFromIssue(final CustomField customField, final Issue issue) {
    	    	
    	Collection<ApplicationUser> workers = getWorkers(issue);
        // Copying before sorting leaves the manager's collection untouched; an empty collection
        // yields an empty sorted list.
        List<ApplicationUser> workerList = new ArrayList<ApplicationUser>(workers);
        Collections.sort(workerList, WorkersCFType.NAME_COMPARATOR);
        return workerList;
    }

    @SuppressWarnings("rawtypes")
    public List getRelatedIndexers(CustomField customField) {
        return CustomFieldIndexerProvider.getRelatedIndexers(fieldVisibilityManager, customField, multiUserConverter);
    }

}
