package com.garbelia.jira.issue.service;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.service.AbstractService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;

import fr.garbelia.logger.Logger;

/**
 * A scheduled service that runs on each issue of its search request. The search, and what is done
 * on each issue, are run as the user whose key the SEARCHER property holds.
 */
public abstract class AbstractRequestAwareService extends AbstractService
{
	private static final Logger log = Logger.getLogger(AbstractRequestAwareService.class);

	/** Param key of the user who runs the search */
	public static String SEARCHER_KEY = "SEARCHER";

	/**
	 * The search request of the service; none here, subclasses build theirs from their properties.
	 */
	public SearchRequest getSearchRequest()
	{
		return null;
	}

	public abstract void runServiceOnIssue(MutableIssue _issue);

	/**
	 * Without a searcher or a search request, the run does nothing.
	 */
	public void run()
	{
		// The property holds a user key, not a user name. An unknown key gives null and stops the
		// run.
		ApplicationUser searcher = hasProperty(SEARCHER_KEY) ? ComponentAccessor.getUserManager().getUserByKey(getProperty(SEARCHER_KEY)) : null;
		SearchRequest searchRequest = getSearchRequest();
		if (searcher == null || searchRequest == null)
		{
			log.warn("Service " + getName() + " has no searcher or no search request: nothing to run");
			return;
		}

		JiraAuthenticationContext authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
		ApplicationUser previousUser = authenticationContext.getLoggedInUser();
		// The searcher becomes the logged-in user, so the work done on each issue runs with their
		// permissions. The previous user is restored in finally.
		authenticationContext.setLoggedInUser(searcher);
		try
		{
			SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
			for (Issue issue : searchService.search(searcher, searchRequest.getQuery(), PagerFilter.getUnlimitedFilter()).getIssues())
			{
				// Each issue found is reloaded as a MutableIssue for the subclass. An exception
				// thrown for one issue ends the loop for the rest, though the user is still
				// restored.
				runServiceOnIssue(ComponentAccessor.getIssueManager().getIssueObject(issue.getId()));
			}
		}
		catch (SearchException e)
		{
			// A failed search is logged, not rethrown, so run returns normally.
			log.error("Service " + getName() + " could not run its search", e);
		}
		finally
		{
			authenticationContext.setLoggedInUser(previousUser);
		}
	}
}
