// Stand-in for the host (Jira): saved filters kept in memory. A filter is private to its owner (the
// host's default share): only the owner sees it, and may mark it as a favourite.
package com.atlassian.jira.bc.filter;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DefaultSearchRequestService implements SearchRequestService
{
    private final TreeMap<Long, SearchRequest> filters = new TreeMap<Long, SearchRequest>();
    /** The ids of each user's favourite filters, by user name in lower case. */
    private final Map<String, Set<Long>> favourites = new TreeMap<String, Set<Long>>();

    /** Adds a filter of the launcher's data file, with its own id and owner. */
    public synchronized SearchRequest addFilter(SearchRequest filter, boolean isFavourite)
    {
        if (filter.getId() == null || filter.getOwnerUserName() == null || filter.getName() == null || filter.getQuery() == null)
        {
            throw new IllegalArgumentException("A filter needs an id, an owner, a name and a query: " + filter);
        }
        if (filters.containsKey(filter.getId()))
        {
            throw new IllegalArgumentException("There is a filter of id " + filter.getId() + " already");
        }
        SearchRequest stored = copy(filter);
        filters.put(stored.getId(), stored);
        if (isFavourite)
        {
            favourites.computeIfAbsent(owner(stored), name -> new HashSet<Long>()).add(stored.getId());
        }
        return copy(stored);
    }

    public synchronized SearchRequest getFilter(JiraServiceContext serviceContext, Long filterId)
    {
        SearchRequest filter = filterId == null ? null : filters.get(filterId);
        if (filter == null || !isOwner(filter, serviceContext.getLoggedInApplicationUser()))
        {
            serviceContext.getErrorCollection().addErrorMessage(text(serviceContext, "admin.errors.filters.nonexistent",
                    "The selected filter is not available to you, perhaps it has been deleted or had its permissions changed."));
            return null;
        }
        return copy(filter);
    }

    public synchronized Collection<SearchRequest> getOwnedFilters(ApplicationUser user)
    {
        List<SearchRequest> owned = new ArrayList<SearchRequest>();
        for (SearchRequest filter : filters.values())
        {
            if (isOwner(filter, user))
            {
                owned.add(copy(filter));
            }
        }
        return owned;
    }

    public synchronized Collection<SearchRequest> getFavouriteFilters(ApplicationUser user)
    {
        List<SearchRequest> favourite = new ArrayList<SearchRequest>();
        if (user == null)
        {
            return favourite;
        }
        Set<Long> ids = favourites.getOrDefault(user.getName().toLowerCase(Locale.ENGLISH), new HashSet<Long>());
        for (SearchRequest filter : filters.values())
        {
            // Only filters the user owns are listed. Jira also lists another user's shared filters
            // that the user has marked as favourite.
            if (ids.contains(filter.getId()) && isOwner(filter, user))
            {
                favourite.add(copy(filter));
            }
        }
        return favourite;
    }

    private static boolean isOwner(SearchRequest filter, ApplicationUser user)
    {
        return user != null && user.getName().equalsIgnoreCase(filter.getOwnerUserName());
    }

    private static String owner(SearchRequest filter)
    {
        return filter.getOwnerUserName().toLowerCase(Locale.ENGLISH);
    }

    /** A copy, so that a caller's changes don't change the saved filter. */
    private static SearchRequest copy(SearchRequest filter)
    {
        return new SearchRequest(filter.getQuery(), filter.getOwnerUserName(), filter.getName(), filter.getDescription(), filter.getId());
    }

    private static String text(JiraServiceContext context, String key, String english)
    {
        String text = context.getI18nBean().getText(key);
        return text == null || text.equals(key) ? english : text;
    }
}
