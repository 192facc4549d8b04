// Stand-in for the host (Jira): the saved filters (searches with an id, an owner and a name).
package com.atlassian.jira.bc.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface SearchRequestService
{
    /**
     * The filter of this id, if the context's user may see it; otherwise null, with an error in the
     * context's error collection.
     */
    SearchRequest getFilter(JiraServiceContext serviceContext, Long filterId);

    Collection<SearchRequest> getOwnedFilters(ApplicationUser user);

    Collection<SearchRequest> getFavouriteFilters(ApplicationUser user);
}
