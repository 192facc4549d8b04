package fr.garbelia.myaatm.timesheet.service;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.web.bean.PagerFilter;

import fr.garbelia.myaatm.timesheet.Timesheet;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;

import java.util.Map;

/**
 * Base for timesheet services: builds the search that finds a timesheet issue and runs it. Both
 * methods go through the given user, with no other state held here.
 */
public abstract class AbstractTimesheetService {

	/**
	 * Returns a <code>com.atlassian.jira.issue.search.SearchRequest</code>
	 * Loaded with the query under the Timesheet criteria and for the given user
	 * 
	 * Mandatory parameters :
	 * 
	 * 	- <code>timesheet</code> : an instance of <code>fr.garbelia.myaatm.timesheet.Timesheet</code>
	 * 	- <code>startDate</code> : an instance of <code>com.atlassian.jira.issue.fields.CustomField</code>
	 * 	- <code>endDate</code> : an instance of <code>com.atlassian.jira.issue.fields.CustomField</code>
	 * 	- <code>projectId</code> : the id of the project
	 * 
	 * @throws TimesheetException if a mandatory parameter is missing
	 */
	public SearchRequest getQueryTimesheet(ApplicationUser _user, Map _queryParams) throws TimesheetException {
		
		SearchRequest searchRequest = new SearchRequest();
		JqlClauseBuilder jqlClause = null;
		
		// A null user leaves the request without an owner; the query is still built.
		if (_user != null) {
			searchRequest.setOwnerUserName(_user.getName());
		}
		
		// projectId is read through ParameterUtils, while the other three values are cast straight
		// from the map, so a value of the wrong type there fails with ClassCastException rather
		// than the TimesheetException below.
		Long projectId = ParameterUtils.getLongParam(_queryParams, "projectId");
		Timesheet timesheet = (Timesheet) _queryParams.get("timesheet");
		CustomField startDate = (CustomField) _queryParams.get("startDate");
		CustomField endDate = (CustomField) _queryParams.get("endDate");

		// All four are checked before any clause is built, so a missing value never yields a
		// partial query.
		if (projectId == null || timesheet == null || startDate == null || endDate == null) {
			throw new TimesheetException("getQueryTimesheet requires [projectId, timesheet, startDate, endDate] parameters");
		}
				
		// defaultAnd joins every following clause with AND: project, reporter, start date and end
		// date must all match.
		jqlClause = JqlQueryBuilder.newBuilder().where().defaultAnd().project().eq(projectId);
		// Matches on the timesheet owner's name, not on the user passed in, so the request owner
		// and the reporter may differ.
		jqlClause.reporterUser(timesheet.getOwner().getName());
		jqlClause.customField(startDate.getIdAsLong()).eq(timesheet.getStartDate());
		jqlClause.customField(endDate.getIdAsLong()).eq(timesheet.getEndDate());
		searchRequest.setQuery(jqlClause.buildQuery());
		
		return searchRequest;
	}
	
	/**
	 * Get the list of Timesheet issues
	 * 
	 * The results are restricted by a specific
	 * <code>com.atlassian.jira.web.bean.PagerFilter</code>
	 * 
	 * @throws TimesheetException
	 */
	public IssueSearchResults getTimesheetIssues(SearchRequest _searchRequest, ApplicationUser _owner) throws TimesheetException {
		
		// A page size of -1 asks for every result instead of a single page.
		PagerFilter PAGER_FILTER = new PagerFilter(-1);
		IssueSearchResults result = null;
		
		try {
			result = SearchServiceProxy.search(_searchRequest.getQuery(), _owner, PAGER_FILTER);;
		} catch (SearchException e) {
			e.printStackTrace();
			throw new TimesheetException("Time Search fails ...", e);
		}
		
		return result;
	}
}
