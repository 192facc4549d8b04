/*
 * Lists the SearchRequest filters a user owns or has marked as favourite as id-to-name choices,
 * headed by a "none" entry keyed "-1".
 */
package fr.garbelia.myaatm.configurable.values;

import com.atlassian.configurable.ValuesGenerator;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;

import fr.garbelia.logger.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * It display all possible SearchRequest filters available (owned by current user or favorites).
 *
 */
public class FiltersValuesGenerator implements ValuesGenerator
{
    private static final Logger log = Logger.getLogger(FiltersValuesGenerator.class);

    /**
     * Takes the user from the "User" parameter and fetches both filter lists before building the
     * map; the I18nBean uses that user for the "none" label.
     */
    public Map<String, String> getValues(Map params)
    {
        ApplicationUser applicationUser = (ApplicationUser) params.get("User");

        I18nBean i18nBean = new I18nBean(applicationUser);

        Collection<SearchRequest> favouriteFilters = getSearchRequestService().getFavouriteFilters(applicationUser);
        Collection<SearchRequest> ownedFilters     = getSearchRequestService().getOwnedFilters(applicationUser);

        // ListOrderedMap keeps insertion order: "-1" first, then owned filters, then favourites
        // that are not already owned. A filter that is both owned and a favourite keeps its owned
        // position, because putting an existing key only replaces the value.
        Map<String, String> mapOfSearchRequestName = ListOrderedMap.decorate(new HashMap<String, String>());

        mapOfSearchRequestName.put("-1", i18nBean.getText("workload.jqlFilter.none")); // Add empty value

        for (SearchRequest searchRequest : ownedFilters) {
            mapOfSearchRequestName.put(searchRequest.getId().toString(), searchRequest.getName());
        }

        for (SearchRequest searchRequest : favouriteFilters) {
            mapOfSearchRequestName.put(searchRequest.getId().toString(), searchRequest.getName());
        }

        return mapOfSearchRequestName;
    }

    /**
     * Looked up through the component accessor on every call; subclasses can override it to supply
     * another service.
     */
    protected SearchRequestService getSearchRequestService() {
        return ComponentAccessor.getComponentOfType(SearchRequestService.class);
    }

}
