/*
 * Keeps two kinds of user-to-issue links in Jira's user association store: a current-work link
 * (WORK_ON_ISSUE) and a has-worked link (HAS_WORKED_ON_ISSUE). Queries read the links through
 * UserAssociationStore and sort the results by user display name or by issue key. Each creation
 * and removal is guarded by an existence check. That check queries the UserAssociation entity
 * directly through OfBizDelegator and matches on the user's key, the same key the removal calls
 * pass. The rebuild methods derive has-worked links from worklogs through WorklogHelper or
 * WorklogManager, and updateWorking rebuilds current-work links and re-indexes each issue it
 * touches.
 */
package fr.garbelia.myaatm.issue.workers;

import com.garbelia.jira.issue.index.IndexServiceProxy;
import com.atlassian.jira.association.NodeAssociationStore;
import com.atlassian.jira.association.UserAssociationStore;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comparator.ApplicationUserBestNameComparator;
import com.atlassian.jira.issue.comparator.IssueKeyComparator;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.myaatm.issue.search.parameters.filter.IssueFilterOnWorkPermission;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.EntityUtil;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

public class DefaultWorkerManager implements WorkerManager{

   protected static final ApplicationProperties applicationProperties = ComponentAccessor.getApplicationProperties();
   protected final NodeAssociationStore nodeAssociationStore;
   protected final UserAssociationStore userAssociationStore;
   protected final WorkflowManager workflowManager;
   protected final IssueManager issueManager;
   protected final WorklogManager worklogManager;
   protected final UserUtil userUtil;
   protected WorklogHelper worklogHelper;
   protected final OfBizDelegator ofBizDelegator;
   
    public DefaultWorkerManager(
      IssueManager _issueManager,
      WorkflowManager _workflowManager,
      WorklogManager _worklogManager,
      WorklogHelper _worklogHelper,
      UserUtil _userUtil,
      OfBizDelegator _ofBizDelegator) {
       // The two association stores are not constructor parameters; they are fetched from
       // ComponentAccessor once, when the instance is built, and kept in final fields.
       this.userAssociationStore = getUserAssociationStore();
       this.nodeAssociationStore = getNodeAssociationStore();
       this.issueManager = _issueManager;
       this.workflowManager = _workflowManager;
       this.worklogManager = _worklogManager;
       this.worklogHelper = _worklogHelper;
       this.userUtil = _userUtil;
       this.ofBizDelegator = _ofBizDelegator;
   }
   
    /**
     * Looks the store up from ComponentAccessor on each call without caching; the constructor
     * calls it once and keeps the result.
     */
    public static NodeAssociationStore getNodeAssociationStore() {
      return ComponentAccessor.getComponent(NodeAssociationStore.class);
   }

   public static UserAssociationStore getUserAssociationStore() {
      return ComponentAccessor.getComponent(UserAssociationStore.class);
   }
        
   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#getCurrentWorkerList(com.atlassian.jira.issue.Issue)
    */
   @Override
   public List<ApplicationUser> getCurrentWorkerList(Issue _issue) {
      // Delegates through the issue's GenericValue row, so a null issue throws
      // NullPointerException here.
      return getCurrentWorkerList(_issue.getGenericValue());
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#getCurrentWorkerList(org.ofbiz.core.entity.GenericValue)
    */
   @Override
   public List<ApplicationUser> getCurrentWorkerList(GenericValue _issue) {
      // Returns every user whose WORK_ON_ISSUE link has this issue as its sink. The list is sorted
      // in place, so the store must hand back a mutable list, or Collections.sort throws
      // UnsupportedOperationException.
      List<ApplicationUser> workers = this.userAssociationStore.getUsersFromSink(WORK_ON_ISSUE, _issue);
      Collections.sort(workers, new ApplicationUserBestNameComparator());
      return workers;
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#getCurrentWorkingList(com.atlassian.jira.user.ApplicationUser)
    */
   @Override
   public List<Issue> getCurrentWorkingList(ApplicationUser _user) {
      List<Issue> issues = null;
      // A null user gets the immutable Collections.emptyList() without any store call, so callers
      // must not add to the result. Otherwise the linked Issue rows are converted to Issue objects
      // sorted by key, and the list is passed with the user to IssueFilterOnWorkPermission before
      // it is returned.
      if (_user != null){
         List<GenericValue> gvIssues = this.userAssociationStore.getSinksFromUser(WORK_ON_ISSUE, _user, "Issue");
         issues = getIssueObjectsFromGVs(gvIssues);
         IssueFilterOnWorkPermission.filterIssues(issues, _user);
      } else
         issues = Collections.emptyList();
      return issues;
   }

   private List<Issue> getIssueObjectsFromGVs(List<GenericValue> issueGVs) {
      // Sorts the caller's list in place by issue key, so the converted issues come back in key
      // order and the argument itself is reordered too.
      Collections.sort(issueGVs, IssueKeyComparator.COMPARATOR);

      List<Issue> issues = new ArrayList<>();
      for (GenericValue issue : issueGVs) {
         issues.add(getIssueObject(issue));
      }
      
      return issues;

   }

   private MutableIssue getIssueObject(GenericValue issueGV) {
      // A null row becomes a null entry in the caller's list rather than being skipped.
      if (issueGV == null) {
         return null;
      }
      return getIssueFactory().getIssue(issueGV);
   }

   private IssueFactory getIssueFactory() {
      return ComponentAccessor.getIssueFactory();
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#getWorkerList(com.atlassian.jira.issue.Issue)
    */
   @Override
   public List<ApplicationUser> getWorkerList(Issue _issue) {
      return getWorkerList(_issue.getGenericValue());
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#getWorkerList(org.ofbiz.core.entity.GenericValue)
    */
   @Override
   public List<ApplicationUser> getWorkerList(GenericValue _issue) {
      // Same as getCurrentWorkerList but for HAS_WORKED_ON_ISSUE links, sorted the same way by
      // best display name.
      List<ApplicationUser> workers = this.userAssociationStore.getUsersFromSink(HAS_WORKED_ON_ISSUE, _issue);
      Collections.sort(workers, new ApplicationUserBestNameComparator());
      return workers;
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#getWorkedList(com.atlassian.jira.user.ApplicationUser)
    */
   @Override
   public List getWorkedList(ApplicationUser _user) {
      List issues = null;
      // Unlike getCurrentWorkingList, this returns the store's GenericValue rows as they come,
      // neither converted to Issue objects nor sorted, after passing them to
      // IssueFilterOnWorkPermission; a null user gets Collections.EMPTY_LIST.
      if (_user != null){ 
         issues = this.userAssociationStore.getSinksFromUser(HAS_WORKED_ON_ISSUE, _user, "Issue");
         IssueFilterOnWorkPermission.filterIssues(issues, _user);
      } else
         issues = Collections.EMPTY_LIST;
      return issues;
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#isWorkingOn(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public boolean isWorkingOn(ApplicationUser _user, Issue _issue) {
      return isWorkingOn(_user, _issue.getGenericValue());
   }


   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#isWorkingOn(com.atlassian.jira.user.ApplicationUser, org.ofbiz.core.entity.GenericValue)
    */
   @Override
   public boolean isWorkingOn(ApplicationUser _user, GenericValue _issue) {
      final Boolean workAlready;
      try {
         // A null user is reported as not working without a database query. A lookup failure is
         // rethrown as the unchecked DataAccessException, so callers need no checked-exception
         // handling.
         if (_user != null)
            workAlready = new Boolean(getAssociation(_user, _issue, WORK_ON_ISSUE) != null);
         else
            workAlready = new Boolean(false);
      } catch (GenericEntityException e) {
         throw new DataAccessException(e);
      }
      return workAlready.booleanValue();
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#hasWorkedOn(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public boolean hasWorkedOn(ApplicationUser _user, Issue _issue) {
      return hasWorkedOn(_user, _issue.getGenericValue());
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#hasWorkedOn(com.atlassian.jira.user.ApplicationUser, org.ofbiz.core.entity.GenericValue)
    */
   @Override
   public boolean hasWorkedOn(ApplicationUser _user, GenericValue _issue) {
      final Boolean workAlready;
      try {
         // Mirrors isWorkingOn, checking for a HAS_WORKED_ON_ISSUE row instead of a WORK_ON_ISSUE
         // row.
         if (_user != null)
            workAlready = new Boolean(getAssociation(_user, _issue, HAS_WORKED_ON_ISSUE) != null);
         else
            workAlready = new Boolean(false);
      } catch (GenericEntityException e) {
         throw new DataAccessException(e);
      }
      return workAlready.booleanValue();
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#startWorking(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public void startWorking(ApplicationUser _user, Issue _issue) {
      // Adds the current-work link and then the has-worked link. Each step checks first, so
      // calling this again for the same user and issue finds both links and creates nothing.
      logAsCurrentWorker(_user, _issue);
      logAsWorker(_user, _issue);
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#logAsCurrentWorker(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public void logAsCurrentWorker(ApplicationUser _user, Issue _issue){
      // Creates the link only when getAssociation finds no row for this type, user key and issue.
      if (!isWorkingOn(_user, _issue))
         this.userAssociationStore.createAssociation(WORK_ON_ISSUE, _user, _issue);
   }

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#logAsWorker(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public void logAsWorker(ApplicationUser _user, Issue _issue) {
      if (!hasWorkedOn(_user, _issue))
         this.userAssociationStore.createAssociation(HAS_WORKED_ON_ISSUE, _user, _issue);
   }

   /* (non-Javadoc)
	 * @see fr.garbelia.myaatm.issue.workers.WorkerManager#stopWorking(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
	 */
	@Override
	public void stopWorking(ApplicationUser _user, Issue _issue) {
		// Removes the current-work link, then re-derives the has-worked link from worklogs: the
		// link stays when the user has logged work on the issue and is removed otherwise. For
		// example, a user who starts and stops without logging any work ends with neither link.
		removeAsCurrentWorker(_user, _issue);
		checkWorkedIssue(_user,_issue);
	}

   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#removeAsCurrentWorker(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public void removeAsCurrentWorker(ApplicationUser _user, Issue _issue){
      // Removes by user key and issue id only when the existence check found a row, so stopping a
      // user who was not working leaves the store untouched.
      if (isWorkingOn(_user, _issue))
         removeAssociation(_user, _issue, WORK_ON_ISSUE);
   }
   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#removeAsWorker(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public void removeAsWorker(ApplicationUser _user, Issue _issue) {
      if (hasWorkedOn(_user, _issue))
         removeAssociation(_user, _issue, HAS_WORKED_ON_ISSUE);
   }
   
   /**
    * Drops every WORK_ON_ISSUE link from this user to any Issue entity in one store call;
    * updateWorking calls it before rebuilding.
    */
   public void removeWorking(ApplicationUser _user) {
	   // TODO voir sourceName : voir si on le prend avec userKey ou name_lower
	   // ou autre
	   removeWorkRelation(_user, WORK_ON_ISSUE);
   }
   /**
    * Removes all links of the given type from the user to Issue entities; removeWorking and
    * checkWorkedIssues both route through it.
    */
   protected void  removeWorkRelation(ApplicationUser _user, final String _workingRelation) {
	      this.userAssociationStore.removeUserAssociationsFromUser(_workingRelation, _user, "Issue");
   }
   
   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#checkWorkedIssues(com.atlassian.jira.user.ApplicationUser)
    */
   @Override
   public void checkWorkedIssues(ApplicationUser _worker) {
	   try {
		   // The worked issues are read from worklogs before the old HAS_WORKED_ON_ISSUE links are
		   // removed and rebuilt. If the rebuild fails, the exception is swallowed and the user may
		   // be left with fewer links than before.
		   final List workedIssues = worklogHelper.getWorkedIssues(_worker, (List) null);
		   removeWorkRelation(_worker, HAS_WORKED_ON_ISSUE);
		   
		   // The old links were just removed, so each logAsWorker call finds no row and creates
		   // one. Each element is cast to Issue, so the helper's list must hold Issue objects.
		   Iterator iterator = workedIssues.iterator();
		   while (iterator.hasNext()) {
			   final Issue issue = (Issue)iterator.next();
			   logAsWorker(_worker, issue);
		   }
	   } catch (Exception e) {
	   }
   }
   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#checkWorkedIssue(com.atlassian.jira.issue.Issue)
    */
   @Override
   public void checkWorkedIssue(Issue _issue){
	   try {
		   // Adds a has-worked link for each worklog author on the issue. An author with several
		   // worklogs gets one link, since later calls find the existing row. Links of users with
		   // no worklog are left as they are.
		   final List worklogs = worklogManager.getByIssue(_issue);
		   
		   Iterator iterator = worklogs.iterator();
		   while (iterator.hasNext()) {
			   final Worklog worklog = (Worklog)iterator.next();
			   logAsWorker(worklog.getAuthorObject(), _issue);
		   }
	   } catch (Exception e) {
	   }
   }
   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#checkWorkedIssue(com.atlassian.jira.user.ApplicationUser, com.atlassian.jira.issue.Issue)
    */
   @Override
   public void checkWorkedIssue(ApplicationUser _worker, Issue _issue) {
	   try {
		   // Asks the helper for this user's worked issues, limited to this one issue. An empty
		   // result removes the has-worked link; anything else makes sure the link exists.
		   final List workedIssues = worklogHelper.getWorkedIssues(_worker, UtilMisc.toList(_issue));
		   
		   if (workedIssues.isEmpty())
			   removeAsWorker(_worker, _issue);
		   else 
			   logAsWorker(_worker, _issue);
	   } catch (Exception e) {
	   }
   }
   
   /* (non-Javadoc)
    * @see fr.garbelia.myaatm.issue.workers.WorkerManager#updateWorking(com.atlassian.jira.user.ApplicationUser, java.lang.Long)
    */
   @Override
   public void updateWorking(ApplicationUser _user, Long _worklogHistory) {
	   try {
		   // Clears all of the user's current-work links first, then treats each key of the map
		   // returned by the helper as an issue to start working on, with _worklogHistory passed
		   // through unchanged. Each such issue gets both links and is re-indexed so searches
		   // reflect the new links. Any exception ends the method after its stack trace is
		   // printed.
		   removeWorking(_user);

		   final Map worklogsOnIssues = worklogHelper.getWorklogsOnIssues(_user, _worklogHistory, (List) null);

		   Iterator iter = worklogsOnIssues.keySet().iterator();
		   while (iter.hasNext()) {
			   final Issue issue = (Issue) iter.next();
				startWorking(_user, issue);
				reIndex(issue);
		   }
	   } catch (GenericEntityException gee) {
		   gee.printStackTrace();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }
   
	/**
	 * Catches Throwable, Errors included, so an indexing failure never reaches the caller and the
	 * link changes already made stay in place.
	 */
	public static void reIndex(Issue issue) {
		try {
			IndexServiceProxy.reIndex(issue);
		} catch (Throwable t) {
		}
	}
	   
	private void removeAssociation(final ApplicationUser _user, final Issue _issue, final String _associationType) {
		// Removes by associationType, user key, entity name Issue and issue id, the same user key
		// getAssociation matches on.
		this.userAssociationStore.removeAssociation(_associationType, _user.getKey(), "Issue", _issue.getId());
	}
	
	private void removeAssociation(final ApplicationUser _user, final GenericValue _gvIssue, final String _associationType) {
		// Same removal for a raw issue row, reading its id field as a Long.
		this.userAssociationStore.removeAssociation(_associationType, _user.getKey(), "Issue", (Long)_gvIssue.get("id") );
	}
	
	private GenericValue getAssociation(final ApplicationUser _user, final Issue _issue, final String _associationType) throws GenericEntityException {
		// Goes through the issue's GenericValue row so both overloads share one query.
		return getAssociation(_user, _issue.getGenericValue(), _associationType);
	}
	
	  public  GenericValue getAssociation(final ApplicationUser _user, final GenericValue sink, final String associationType)  throws GenericEntityException
	  {
	    // A null user yields null, which callers read as no link; isWorkingOn and hasWorkedOn
	    // already check for null before calling.
	    if (_user == null)
	    {
	      return null;
	    }

	    // The lookup matches sourceName against the user's key, as removeAssociation does.
	    // EntityUtil.getOnly returns the single row or null, so a duplicate
	    // row for the same type, user and issue is not expected.
	    return EntityUtil.getOnly(this.ofBizDelegator.getDelegatorInterface().findByAnd("UserAssociation", UtilMisc.toMap("associationType", associationType, "sourceName", _user.getKey(), "sinkNodeId", sink.getLong("id"), "sinkNodeEntity", sink.getEntityName())));
	  }
   	
}
