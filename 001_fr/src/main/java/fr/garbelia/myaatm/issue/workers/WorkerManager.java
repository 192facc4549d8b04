/*
 * Defines how code records and queries which users currently work on, or have worked on, an issue,
 * with most queries in pairs taking either an Issue or its GenericValue row.
 */
package fr.garbelia.myaatm.issue.workers;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public interface WorkerManager {
   /**
    * These strings are stored as the association type of each link, so changing either value
    * leaves links already stored under the old value unmatched.
    */
   public static final String WORK_ON_ISSUE = "WorkOnIssue";
   public static final String HAS_WORKED_ON_ISSUE = "HasWorkedOnIssue";
   
   public boolean isWorkingOn(ApplicationUser _user, Issue _issue);

   public boolean isWorkingOn(ApplicationUser _user, GenericValue _issue);

   public List<ApplicationUser> getCurrentWorkerList(Issue _issue);

   public List<ApplicationUser> getCurrentWorkerList(GenericValue _issue);

   public List<Issue> getCurrentWorkingList(ApplicationUser _user);

   public void updateWorking(ApplicationUser _user, Long _worklogHistory);

   public void startWorking(ApplicationUser _user, Issue _issue);

   public void stopWorking(ApplicationUser _user, Issue _issue);

   public List<ApplicationUser> getWorkerList(Issue _issue);

   public List<ApplicationUser> getWorkerList(GenericValue _issue);

   public List<ApplicationUser> getWorkedList(ApplicationUser _user);

   public boolean hasWorkedOn(ApplicationUser _user, Issue _issue);

   public boolean hasWorkedOn(ApplicationUser _user, GenericValue _issue);

   public void logAsCurrentWorker(ApplicationUser _user, Issue _issue);

   public void logAsWorker(ApplicationUser _user, Issue _issue);

   public void removeAsCurrentWorker(ApplicationUser _user, Issue _issue);

   public void removeAsWorker(ApplicationUser _user, Issue _issue);

	   	   
   /**
    * Editons quelques utilitaires de mise à jour
    */
   public void checkWorkedIssue(Issue _issue);
   /**
    * Rebuilds the worker's has-worked links from the issues their worklogs cover.
    */
   public void checkWorkedIssues(ApplicationUser _worker);
   /**
    * Keeps or removes one has-worked link depending on whether the worker has worklogs on that
    * issue.
    */
   public void checkWorkedIssue(ApplicationUser _worker, Issue _issue);
}
