package com.garbelia.jira.issue.search;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

/**
 * Runs issue searches through the host's search service and gives their results as
 * {@link IssueSearchResults}.
 */
public class SearchServiceProxy
{
	/**
	 * Search the issues that match the query, among those the user may browse.
	 * @param _query the query
	 * @param _user the user who searches
	 * @param _pagerFilter the page to give (see {@link PagerFilter#getUnlimitedFilter()} for every issue)
	 * @return the page of issues found
	 * @throws SearchException when the search service is missing or can't run the query
	 */
	public static IssueSearchResults search(Query _query, ApplicationUser _user, PagerFilter _pagerFilter) throws SearchException
	{
		// The service is looked up on every call, so this class holds no state.
		SearchService searchService = ComponentAccessor.getComponent(SearchService.class);
		// A missing service becomes a SearchException, so callers handle one exception type for
		// both failures.
		if (searchService == null)
		{
			throw new SearchException("No search service");
		}
		SearchResults results = searchService.search(_user, _query, _pagerFilter);
		// Only the issues, end and total are kept; the host's SearchResults does not reach
		// callers.
		return new IssueSearchResults(results.getIssues(), results.getEnd(), results.getTotal());
	}
}
