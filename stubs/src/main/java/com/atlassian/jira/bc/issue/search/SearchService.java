// Stand-in for the host (Jira): runs searches for a user, and checks queries.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public interface SearchService
{
    /** The page of the issues that match the query among those the searcher may browse. */
    SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException;

    /** The errors of the query for the searcher: unknown fields, and values that don't exist or that the searcher can't see. */
    MessageSet validateQuery(User searcher, Query query);
}
