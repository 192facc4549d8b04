package fr.garbelia.myaatm.timesheet;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

public class AbstractTimesheetManager
{
	/**
	 * Compute a search request according to the given parameters. 
	 * Wrapper method to the hard coded part of the search request. 
	 * @param _project
	 * @param _user
	 * @return
	 */
    protected SearchRequest getSearchRequest( Project _project, ApplicationUser _user )
    {
        SearchRequest sr = null;
        // The query only restricts to the project id; the user parameter is not used to build it.
        JqlClauseBuilder jqlClause = JqlQueryBuilder.newBuilder().where(); 
        Query query = null;
        sr = new SearchRequest();
        // Fails with a NullPointerException when the project is null.
        jqlClause.project(_project.getId());
        sr.setQuery( jqlClause.buildQuery() );
        return sr;
    }

    /**
     * Compute the search results 
     * @param _searchRequest
     * @param _user
     * @return
     * @throws SearchException 
     */
    protected IssueSearchResults getIssueSearchResults( SearchRequest _searchRequest, ApplicationUser _user ) throws SearchException
    {
        // The unlimited pager loads every matching issue at once, so large projects produce large
        // result sets.
        IssueSearchResults srs = SearchServiceProxy.search( _searchRequest.getQuery(), _user, PagerFilter.getUnlimitedFilter() );
        return srs;        
    }
}
