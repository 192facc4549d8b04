/*
 * Implements the timesheet manager on top of Jira: it keeps two on/off flags in application
 * properties, resolves timesheet schemes and configs per project, and answers queries for
 * timesheets and their worklogs by delegating to the timesheet service and scheme manager.
 * Timesheets are issues; refreshTimesheets walks every issue of the timesheet project and links
 * each owner's worklogs in its date range to it. Approval and ownership lists come from passing a
 * throwaway criteria timesheet built from relative date strings, then turning the returned ids
 * into Issue objects. Aggregated views are assembled by a TimesheetBuilder and returned as JSON,
 * and the current user always comes from the authentication context.
 */
package fr.garbelia.myaatm.timesheet;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.settings.SettingsKeys;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.report.TimesheetBuilder;
import fr.garbelia.myaatm.timesheet.report.TimesheetBuilderFactory;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetConfig;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

public class DefaultTimesheetManager extends AbstractTimesheetManager implements TimesheetManager
{
	private static final Logger log = Logger.getLogger(DefaultTimesheetManager.class);
	
	
	protected final ApplicationProperties applicationProperties;
	protected final TimesheetSchemeManager timesheetSchemeManager;
	protected final TimesheetService timesheetService;	
	protected final ProjectManager projectManager;
	protected final IssueManager issueManager;
	protected final IssueFactory issueFactory;
	protected final WorklogHelper worklogHelper;
	protected final ExtendedWorklogService worklogService;

	protected JiraAuthenticationContext jiraAuthenticationContext;

	protected TimesheetBuilderFactory timesheetBuilderFactory;
	
	public DefaultTimesheetManager( ApplicationProperties _applicationProperties ,
	                                IssueManager _issueManager,
	                                IssueFactory _issueFactory,
	                                JiraAuthenticationContext _jiraAuthenticationContext, 
	                                TimesheetSchemeManager _timesheetSchemeManager, 
	                                TimesheetService _timesheetService, 
	                                ProjectManager _projectManager, 
	                                WorklogHelper _worklogHelper, 
	                                ExtendedWorklogService _worklogService , 
	                                TimesheetBuilderFactory _timesheetBuilderFactory )
	{
		this.applicationProperties = _applicationProperties;
		this.timesheetSchemeManager = _timesheetSchemeManager;
		this.timesheetService = _timesheetService ;		
		this.projectManager = _projectManager ;
		this.worklogHelper = _worklogHelper;
		this.worklogService = _worklogService;		
		this.issueManager = _issueManager;
		this.issueFactory = _issueFactory;
		this.jiraAuthenticationContext = _jiraAuthenticationContext;
		this.timesheetBuilderFactory = _timesheetBuilderFactory;
	}
	

	// Jira Application Property management
	public boolean isTimesheetManagementActivated()
	{
		// Reads the activation flag; the setter below only ever stores true, so nothing in this
		// class turns it back off.
		return applicationProperties.getOption(SettingsKeys.MINYAA_TIMESHEET_ACTIVATED);
	}

	public void setTimesheetManagementActivated()
	{
		applicationProperties.setOption(SettingsKeys.MINYAA_TIMESHEET_ACTIVATED, true);			
	}
	
	public boolean isTimesheetManagementConfigured()
	{
		// Same pattern as the activation flag under its own key: it is set to true and never
		// cleared here.
		return applicationProperties.getOption(SettingsKeys.MINYAA_TIMESHEET_CONFIGURED);
	}
	public void setTimesheetManagementConfigured()
	{
		applicationProperties.setOption(SettingsKeys.MINYAA_TIMESHEET_CONFIGURED, true);				
	}
	
	
	// Configuration API	
	public GenericValue getTimesheetScheme( Issue _issue ) throws TimesheetException
	{
		// Uses the issue's project, so every issue of a project shares one scheme.
		return getTimesheetScheme( _issue.getProjectObject() );
	}

	public GenericValue getTimesheetScheme( Project _projectObject ) throws TimesheetException
	{
		GenericValue timesheetScheme = null;
		try 
		{
			// A null result is passed through and means the project has no scheme; only a database
			// error becomes a TimesheetException, after its stack trace is printed.
			timesheetScheme = timesheetSchemeManager.getTimesheetScheme( _projectObject.getGenericValue() );
			
		} 
		catch (GenericEntityException e) 
		{
			e.printStackTrace();
			throw new TimesheetException( e );
		}
		return timesheetScheme;
	}		
	
	public TimesheetConfig getTimesheetConfig( Worklog _worklog ) throws TimesheetException
	{
		TimesheetConfig timesheetConfig = null;
		try 
		{
			Issue issue = _worklog.getIssue();
			// When the issue's project has no scheme, the method logs a warning and returns null
			// instead of throwing, so callers must handle a null config.
			GenericValue timesheetScheme = getTimesheetScheme( issue );			
			if( timesheetScheme != null )
			{
				timesheetConfig = timesheetSchemeManager.getTimesheetConfig( timesheetScheme );
			}
			else
			{
				log.warn("Not TimesheetConfig defined for Issue [" + issue.getId() + "]");
			}
		} 
		catch (GenericEntityException e) 
		{
			e.printStackTrace();
			throw new TimesheetException( e );
		}
		return timesheetConfig;
	}
	
	public void refreshTimesheets() throws TimesheetException
	{
	    // Timesheets live as issues of the project with this exact name; the search covers that
	    // whole project with no other clause and no paging limit.
	    Project project = projectManager.getProjectObjByName( "Minyaa Timesheet Project" );
	    
	    // The search runs as the timesheet administrator rather than as the calling user.
	    ApplicationUser user = timesheetService.getTimesheetAdministrator();
	    SearchRequest sr = getSearchRequest( project, user );
	    IssueSearchResults srs;
        try 
        {
            srs = getIssueSearchResults(sr, user);
        } 
        catch (SearchException e) 
        {
            e.printStackTrace();
            throw new TimesheetException( e );
        }
	    // Null results are treated as no issues, so nothing is linked.
	    List issues = (srs != null) ? srs.getIssues() : Collections.EMPTY_LIST;
	    
	    Iterator iterator = issues.iterator();
	    while( iterator.hasNext() )
	    {
	        Issue issue = (Issue)iterator.next();
	        // Each issue is wrapped to read its start date, end date and owner.
	        Timesheet ts = new TimesheetImpl(issue);
	        
	        // The period bounds are passed to the worklog lookup as Timestamps.
	        Timestamp startDate = new Timestamp(ts.getStartDate().getTime());
	        Timestamp endDate = new Timestamp(ts.getEndDate().getTime());

	        // Restricts the lookup to worklog actions whose author field equals the owner's user
	        // name, so only the owner's own work in the period is linked.
	        EntityExpr ownerExpr = new EntityExpr ("author", EntityOperator.EQUALS, ts.getOwner().getName());
	        // Errors are caught per timesheet: a failure prints its stack trace and the loop goes
	        // on with the next issue, so refreshTimesheets does not report it.
	        try 
	        {
                List worklogs = worklogHelper.getWorklogActions( startDate, 
                                                                 endDate, 
                                                                 UtilMisc.toList(ownerExpr) , 
                                                                 (List)null );
                Iterator itWorklogs = worklogs.iterator();
                while( itWorklogs.hasNext() )
                {
                    GenericValue worklogAction = (GenericValue)itWorklogs.next();
                    // Each worklog action is converted to get its id and status, then linked to
                    // the timesheet issue with that status.
                    ExtendedWorklog xWL = worklogService.convertToExtendedWorklog(worklogAction);
                    Long linkIdentifier = xWL.getId();	                    
                    worklogService.linkWorklogToTimesheet( linkIdentifier , ts.getIssue().getId(), xWL.getWorklogStatus() );
                }
            } 
	        catch (Exception e) 
	        {
                e.printStackTrace();
            }
	    }
	}
	
	/**
	 * Return the list of worklog for the current timesheet defined by initial date.
	 */
	public List getTimesheetWorklogs( Calendar _initialDate , ApplicationUser _owner , long _timesheetIndex ) throws TimesheetException
	{
		List worklogs = null;
		try 
		{
			// The timesheet is resolved through getTimesheet, so it uses the default config; a
			// TimesheetException from either step is logged and rethrown.
			Timesheet timesheet = getTimesheet( _initialDate , _owner , _timesheetIndex );
			
			worklogs = timesheetService.getTimesheetWorklogs( timesheet.getIssue() , false );
		} 
		catch (TimesheetException e) 
		{
			log.error("getTimesheetWorklogs fails due to ... ", e);
			throw e;
		}
		return worklogs;
	}

	public Timesheet getTimesheet( Calendar _initialDate, ApplicationUser _owner , long _timesheetIndex ) throws TimesheetException
	{
		Timesheet timesheet = null;
		try 
		{
		    // The default config is used whatever the owner's project, and the date, owner and
		    // index are handed to the service unchanged.
		    TimesheetConfig timesheetConfig = timesheetSchemeManager.getDefaultTimesheetConfig();
			timesheet = timesheetService.getTimesheet( _initialDate , _owner , _timesheetIndex , timesheetConfig );
		} 
		catch (TimesheetException e) 
		{
			log.error("getTimesheetWorklogs fails due to ... ", e);
			throw e;
		}
		return timesheet;
	}
	
	/**
	 * Return the list of worklog for the current timesheet.
	 */
	public List getCurrentTimesheetWorklogs( ApplicationUser _owner )
	{
		List worklogs = null;
		try 
		{
		    TimesheetConfig timesheetConfig = timesheetSchemeManager.getDefaultTimesheetConfig();
			// Unlike the indexed variant, a TimesheetException here only prints its stack trace
			// and the method returns null, so callers must check for null.
			Timesheet timesheet = timesheetService.getCurrentTimesheet( _owner , timesheetConfig ); 			
			worklogs = timesheetService.getTimesheetWorklogs( timesheet.getIssue() , false );
		} catch (TimesheetException e) 
		{
			e.printStackTrace();
		}
		return worklogs;
	}

	public List<Issue> getTimesheetsToApprove( final String _startDate 
                                        	 , final String _endDate 
                                        	 , final boolean _showValidated 
                                        	 , final boolean _showOnlyToValidate 
                                        	 ) throws TimesheetException
	{
		getRemoteUser();
		
		// The criteria carry no owner; only the date range and the two flags are passed to the
		// service.
		Timesheet tsCriteria = getTimesheetCriteria( null /*owner*/ , _startDate , _endDate );
		Collection timesheetIds = timesheetService.getTimesheetIdsToApprove( tsCriteria , _showValidated, _showOnlyToValidate  );
		return convertToIssueObject( timesheetIds );
	}
	
	public List<Issue> getOwnedTimesheets( String _startDate, String _endDate, boolean _showValidated ) throws TimesheetException
	{
		ApplicationUser remoteUser = getRemoteUser();
		// The criteria owner is the current user, so only that user's timesheets are asked for.
		Timesheet tsCriteria = getTimesheetCriteria( remoteUser , _startDate , _endDate );
		Collection timesheetIds = timesheetService.getOwnedTimesheetIds( tsCriteria , _showValidated );
		return convertToIssueObject( timesheetIds );
	}
    
	/**
	 * Both strings are parsed up front as relative dates, so a bad value fails here, wrapped in a
	 * TimesheetException, rather than later when the service reads the dates. The returned object
	 * carries only the dates and owner; its issue and aggregation criteria are null.
	 */
	protected Timesheet getTimesheetCriteria( final ApplicationUser _owner, String _startDate, String _endDate ) throws TimesheetException
    {
		Timesheet tsCriteria = null;
		try 
        {
			// Create a temporary timesheet object to function as a criteria holder
			final Calendar startDate = RelativeDatetools.parseRelativeDate( _startDate );	
			final Calendar endDate = RelativeDatetools.parseRelativeDate( _endDate );	
			tsCriteria = new Timesheet()
			{
				// The Calendars are captured once, so every call returns the same instant.
				public Date getStartDate() throws TimesheetException { return startDate.getTime(); }
	
				public ApplicationUser getOwner() { return _owner; }
				
				public Issue getIssue() { return null; }
				
				public Date getEndDate() throws TimesheetException { return endDate.getTime(); }
				
				public String getAggregationCriteria() throws TimesheetException { return null; }
			};
		} 
		catch (Exception e) 
		{
			throw new TimesheetException(e);
		}
		return tsCriteria;
    }

	/**
	 * A null or empty id collection returns an empty list without touching the issue manager. Ids
	 * whose issue is missing come back as null entries, which are logged and skipped, so the list
	 * can be shorter than the ids given; for example three ids with one missing give two issues.
	 */
	protected List<Issue> convertToIssueObject( Collection _issueIds )
	{
		List<Issue> issues = new ArrayList<Issue>();
		if( _issueIds != null && !_issueIds.isEmpty() )
		{
			Collection issueGVs = issueManager.getIssues( _issueIds );	
			Iterator iterator = issueGVs.iterator();
			while( iterator.hasNext() )
			{
				GenericValue issueGV = (GenericValue)iterator.next();
				if( issueGV != null )
				{
					issues.add( issueFactory.getIssue( issueGV ) );
				}
				else
				{
					log.error( "Inconsistency found in Timesheet Management. Some referenced Timesheet Ids (Issue) are missing as Issue ..." );
				}
			}
		}
		return issues;		
	}

	public String getAgregatedTimesheetByIdx( HttpVariablesProxy _httpVariablesProxy, String _timesheetIdx, String _timeFormat, boolean _asApprover  ) throws TimesheetException
	{
		// Builds the caller's own timesheet: owner and remote user are both the current user, and
		// the reference date is now.
		ApplicationUser remoteUser = getRemoteUser();

		Calendar initialDate = Calendar.getInstance();

		// An unparsable or null index falls back to 0, so "abc" gives period 0 while "2" gives
		// period 2.
		long periodIdx = 0;
		try
		{
			periodIdx = new Long( _timesheetIdx );
		}
		catch( NumberFormatException e )
		{
			log.error( "Timesheet Index Error ... Assuming 0" );
		}

		TimesheetBuilder tb = timesheetBuilderFactory.getTimesheetBuilder()
								.setHttpVariablesProxy( _httpVariablesProxy )
								.setOwner( remoteUser )
								.setRemoteUser( remoteUser )
								.setDate( initialDate )
								.setPeriodIdx( periodIdx )
								.setTimeFormat( _timeFormat );
		// buildTimesheet fills the builder and must run before asJSON renders it.
		tb.buildTimesheet();
		return tb.asJSON();
	}

	public String getAgregatedTimesheetById( HttpVariablesProxy _httpVariablesProxy, String _timesheetId, String _timesheetIdx, String _timeFormat, boolean _asApprover ) throws TimesheetException
	{
		ApplicationUser remoteUser = getRemoteUser();

		// The id and index each fall back to 0 when their string does not parse, for example an id
		// of "x12" becomes 0.
		long timesheetId = 0;
		try
		{
			timesheetId = new Long( _timesheetId );
		}
		catch( NumberFormatException e )
		{
			log.error( "Timesheet Id Error ... Assuming 0" );
		}

		long periodIdx = 0;
		try
		{
			periodIdx = new Long( _timesheetIdx );
		}
		catch( NumberFormatException e )
		{
			log.error( "Timesheet Index Error ... Assuming 0" );
		}

		// Here the timesheet is picked by id instead of by owner and date, and the approver flag
		// is passed on.
		TimesheetBuilder tb = timesheetBuilderFactory.getTimesheetBuilder()
								.setHttpVariablesProxy( _httpVariablesProxy )
								.setRemoteUser( remoteUser )
								.setTimesheetId( timesheetId )
								.setPeriodIdx( periodIdx )
								.setTimeFormat( _timeFormat )
								.setAsApprover( _asApprover );
		tb.buildTimesheet();
		return tb.asJSON();
	}

	protected ApplicationUser getRemoteUser()
	{
		// Reads the logged-in user from the authentication context on each call; this is the user
		// behind every remote-user lookup in the class.
		return jiraAuthenticationContext.getUser();
	}
}
