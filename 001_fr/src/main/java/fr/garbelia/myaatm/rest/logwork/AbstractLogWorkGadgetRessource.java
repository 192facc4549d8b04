/*
 * Serves as the shared base for log-work gadget REST resources: it checks gadget settings, gathers
 * the issues and worklogs to show, and renders them to HTML inside a WorkedIssuesBean. The
 * retention mode picks one of two paths. "onWorklog" takes the current user's working list from
 * WorkerManager and their worklogs from WorklogHelper, while any other mode runs a saved filter
 * and fetches worklogs for the issues it returns. Both builder methods first merge validateParams
 * errors into the caller's collection and render only when that collection holds no errors. Later
 * steps read values that earlier steps put into the shared parameter map. createWorklog adds a
 * worklog through a REST action and returns it as a LogWorkBean.
 */
package fr.garbelia.myaatm.rest.logwork;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.configurable.ObjectConfigurationException;
import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.IndexingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.comparator.IssueKeyComparator;
import com.atlassian.jira.issue.comparator.IssueStatusComparator;
import com.atlassian.jira.issue.comparator.IssueTypeComparator;
import com.atlassian.jira.issue.comparator.PriorityComparator;
import com.atlassian.jira.issue.comparator.ResolutionComparator;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.util.velocity.DefaultVelocityRequestContextFactory;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.atlassian.jira.web.bean.PagerFilter;
import com.opensymphony.util.TextUtils;

import fr.garbelia.common.servlet.EmptyRequest;
import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.common.web.component.IRenderedWebComponent;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.gadgets.values.SortingPortletValuesGenerator;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedCreateWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;
import fr.garbelia.myaatm.rest.logwork.bean.LogWorkBean;
import fr.garbelia.myaatm.rest.logwork.bean.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.logwork.web.component.FastLogWorkWebComponent;
import fr.garbelia.myaatm.rest.logwork.web.component.LogWorkWebComponent;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.webresource.api.WebResourceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.comparators.ReverseComparator;
import org.apache.commons.lang.StringUtils;

/**
 * Constructor dependencies are kept in protected fields so subclasses and the helpers below can
 * use them directly.
 */
public class AbstractLogWorkGadgetRessource extends AbstractResource 
{

	/**
	 * Only this value selects the worklog-based path in validateParams and both bean builders;
	 * every other value, null included, selects the saved-filter path.
	 */
	public static final String RETENTION_ON_WORKLOG = "onWorklog";
	public static final String RETENTION_ON_REQUEST = "onRequest";
	
	public static final String DEFAULT_HISTORY_TIME_STRING = "1d";
	public static final String DEFAULT_RETENTION_TIME_STRING = "10d";
	
	/**
	 * Fallbacks in seconds, 60*60*24 = 86400 for history and 86400*10 = 864000 for retention,
	 * passed to DateUtilsHelper.getDurationInSecond with the user's period strings.
	 */
	public static final long DEFAULT_HISTORY_TIME = 	60 * 60 * 24; // A day !
	public static final long DEFAULT_RETENTION_TIME = 	60 * 60 * 24 * 10; // 10 days
	
	/**
	 * Returned by getMaxRows when application properties are missing, the property is blank, or it
	 * is not a number.
	 */
	private static final int DEFAULT_MAX_ROWS = 50;

	/**
	 * These keys serve both as field names in error collections and as entries in the rendering
	 * parameter map; e.g. WORKLOG_HISTORY marks a bad history period and also holds its value in
	 * seconds.
	 */
	protected static final String BASE_URL = "baseURL";
	protected static final String GADGET_ID = "gadgetId";
	protected static final String RETENTION_MODE = "retentionMode";
	protected static final String FILTER_ID = "filterId";
	public static final String NUM_FIELD = "num";
	protected static final String WORKLOG_HISTORY = "worklogHistory";
	protected static final String RETENTION_TIME = "retentionTime";
	protected static final String LOW_TIME_ACTION = "lowTimeAction";
	protected static final String HIGH_TIME_ACTION = "highTimeAction";
	protected static final String SORT_BY = "sortBy";
	protected static final String ASC_SORT = "ascendingSort";
	protected static final String ASC_WORKLOG_SORT = "ascendingWorklogSort";
	
	public static final String GADGET_URI_PREFIX = "/rest/gadgets/1.0/g/jira.plugin.minyaa.time.gadget:LogWorkOnWorkedGadget/gadgets/LogWorkOnWorkedGadget.xml";
	
	public static final String GADGET_URI_SUFFIX = "/rest/gadgets/1.0/g/jira.plugin.minyaa.time.gadget:LogWorkOnWorkedGadget/gadgets/LogWorkOnWorkedGadget.xml";
	
	public static final String ISSUE_ID = "issueId";
	
	// Worklog Item keys
	/**
     * String constant for the timeLogged field id.
     */
    public static final String WORKLOG_TIMELOGGED = "timeLogged";
    /**
     * String constant for the timeRemaining field id.
     */
    public static final String WORKLOG_TIMEREMAINING = "timeRemaining";
    
    public static final String WORKLOG_ADJUSTESTIMATE = "adjustEstimate";
    
    public static final String WORKLOG_STARTDATE = "startDate";
    
    public static final String WORKLOG_AUTHOR = "authorName";
    
    public static final String WORKLOG_TYPE = "worklogType";
    
    public static final String WORKLOG_COMMENT = "comment";
    
    public static final String WORKLOG_COMMENTLEVEL = "commentLevel";
	
    private static final Logger log = Logger.getLogger(LogWorkGadgetRessource.class);

	// Sorter -----------------------------------
	
	protected static final IssueKeyComparator KEY_COMPARATOR = new IssueKeyComparator();
	/**
	 * Shared comparator instances; getWorkedIssuesComparator picks among them by sort key.
	 */
	protected static final IssueTypeComparator TYPE_COMPARATOR = new IssueTypeComparator();
	protected static final IssueStatusComparator STATUS_COMPARATOR = new IssueStatusComparator();
    protected static final PriorityComparator PRIORITY_COMPARATOR = new PriorityComparator();
    protected static final ResolutionComparator RESOLUTION_COMPARATOR = new ResolutionComparator();

    /**
     * The comparator to order issues by status.
     */
    protected static final Comparator ISSUE_STATUS_COMPARATOR = new IssueStatusComparator();

	// ------------------------------------------

	protected final JiraAuthenticationContext authenticationContext;
	protected final ProjectManager projectManager;
	protected final PermissionManager permissionManager;
	protected final ApplicationProperties applicationProperties;
	protected final SearchRequestService searchRequestService;
	protected final SearchService searchService;
    protected final IssueManager issueManager;
    protected final ConstantsManager constantsManager;
    protected final ExtendedWorklogService extendedWorklogService;
    protected final FastLogWorkWebComponent fastLogWorkWebComponent;
    protected final TimesheetService timesheetService;
    /**
     * Typed to the rendering interface; getWorkedIssuesBeanForGadget renders through it, while
     * getWorkedIssuesBean renders through fastLogWorkWebComponent.
     */
    protected IRenderedWebComponent logWorkWebComponent;
    
    protected DateUtilsHelper dateUtilsHelper;
    protected WorklogHelper worklogHelper;
    
    protected final WorkerManager workerManager;
    
    protected LogWorkBeanFactory logWorkBeanFactory;
    
    protected DateTimeFormatter dateTimeFormatter;
    protected IndexingConfiguration indexConfig;
    protected I18nHelper.BeanFactory i18nBeanFactory;
    
    protected WorklogActionForRESTFactory worklogActionForRESTFactory;
	 
	/**
	 * The Constructor gets all the services REST should use to do its work.
	 * @param _projectManager
	 * @param _permissionManager
	 * @param _applicationProperties
	 * @param _searchRequestService
	 * @param _searchService
	 * @param _authenticationContext
	 * @param _issueManager
	 * @param _dateTimeFormatter
	 * @param _indexConfig
	 * @param _fastLogWorkWebComponent
     * @param _logWorkWebComponent    
	 * @param _extendedWorklogService
	 * @param _resourcesHelper
	 * @param _i18nBeanFactory
	 * @param _constantsManager
	 * @param _timesheetService
	 * @param _worklogHelper
	 * @param _dateUtilsHelper
	 * @param _workerManager
	 * @param _extendedCreateWorklogForRESTFactory
	 */
	public AbstractLogWorkGadgetRessource(ProjectManager _projectManager, 
										PermissionManager _permissionManager, 
										ApplicationProperties _applicationProperties, 
										SearchRequestService _searchRequestService, 
										SearchService _searchService,
										JiraAuthenticationContext _authenticationContext,
										IssueManager _issueManager,
										DateTimeFormatter _dateTimeFormatter,
										IndexingConfiguration _indexConfig,
										FastLogWorkWebComponent _fastLogWorkWebComponent,
                                        LogWorkWebComponent _logWorkWebComponent,
										ExtendedWorklogService _extendedWorklogService,
										ResourcesHelper _resourcesHelper,
										I18nHelper.BeanFactory _i18nBeanFactory,
										ConstantsManager _constantsManager,
										TimesheetService _timesheetService,
										WorklogHelper _worklogHelper,
										DateUtilsHelper _dateUtilsHelper,
										final WorkerManager _workerManager,
										WorklogActionForRESTFactory _extendedCreateWorklogForRESTFactory)
	{
		// The resources helper goes only to the superclass and is not kept in a field here.
		super(_resourcesHelper);
		
		authenticationContext = _authenticationContext;
		projectManager = _projectManager;
		permissionManager = _permissionManager;
		applicationProperties = _applicationProperties;
        issueManager = _issueManager;
        constantsManager = _constantsManager;
        searchRequestService = _searchRequestService;
        searchService = _searchService;
        dateTimeFormatter = _dateTimeFormatter;
        indexConfig = _indexConfig;
        fastLogWorkWebComponent = _fastLogWorkWebComponent;
        logWorkWebComponent = _logWorkWebComponent;
        worklogActionForRESTFactory = _extendedCreateWorklogForRESTFactory;
        
        extendedWorklogService = _extendedWorklogService;
                            
        timesheetService = _timesheetService;
        worklogHelper = _worklogHelper;
        dateUtilsHelper = _dateUtilsHelper;
        
        workerManager = _workerManager;
        
        i18nBeanFactory = _i18nBeanFactory;

	}
	
	/**
	 * Strips the given prefix from the filter id, for searchRequestService.getFilter.
	 * @param filterId
	 * @param prefix
	 * @return
	 */
	protected Long stripFilterPrefix(String filterId, String prefix) {
	    // e.g. "filter-10010" with prefix "filter-" gives 10010, and "10010" without the prefix is
	    // parsed as is; a non-numeric remainder makes Long.valueOf throw NumberFormatException.
	    if (filterId.startsWith(prefix)) {
	        String numPart = filterId.substring(prefix.length());
	        return Long.valueOf(numPart);
	    }

	    return Long.valueOf(filterId);
	}
	
	/*
	 * Is the numberToShow a valid entry?
	 */
    public static int validateNumberToShow(String fieldName, String numberToShow, SimpleErrorCollection errors)
    {
        // Read on each call rather than cached.
        final int maxRows = getMaxRows();
        int validatedNum = -1;
        try {
            if(numberToShow == null || numberToShow.equals("")) {
                // nothing given: -1 is returned
            } else {
                // Out-of-range values are still returned after the error is recorded: "0" yields 0
                // with the negative error, and "75" with a limit of 50 yields 75 with the
                // over-limit error; only empty or non-numeric input returns -1.
                validatedNum = Integer.valueOf(numberToShow);
                if(validatedNum <= 0) {
                    errors.addError(fieldName, "gadget.common.num.negative");
                } else if(validatedNum > maxRows) {
                    // The limit is formatted into the message text here, while the other two
                    // errors store bare message keys.
                    errors.addError(fieldName, I18nBeanHelper.getI18nHelper().getText("gadget.common.num.overlimit","" + maxRows));
                }
            }
        } catch(NumberFormatException e) {
            errors.addError(fieldName, "gadget.common.num.nan");
            validatedNum = -1;
        }
        return validatedNum;
    }
    
    public static int getMaxRows()
    {
        ApplicationProperties applicationProperties = ComponentAccessor.getApplicationProperties();
        // Every failure path ends at DEFAULT_MAX_ROWS: no properties object, a blank value, or a
        // value Integer.valueOf cannot parse, such as "fifty".
        try {
            if(applicationProperties == null) {
                return DEFAULT_MAX_ROWS;            
            } else {                
                String maxRowsStr = applicationProperties.getDefaultBackedString("jira.table.gadget.max.rows");                
                if (StringUtils.isNotBlank(maxRowsStr)) {
                    return Integer.valueOf(maxRowsStr);
                } else {
                	String logMessage = "'jira.table.gadget.max.rows' doesn't exist in jira-application.properties";
                	log.info(logMessage);
                	return DEFAULT_MAX_ROWS;
                }
            }
        }
        catch (NumberFormatException e) 
        {
            log.warn("'jira.table.gadget.max.rows' contains something thats not a number!", e);
            return DEFAULT_MAX_ROWS;
        }
    }
    
    /*
     * How to sort issues? by priority? by status? by type?
     */
    public Map getSortByAttributesOptions() 
    {
    	// The current user is passed under the "User" key; validateParams accepts a sortBy only if
    	// it equals one of the returned map's values.
    	SortingPortletValuesGenerator vg = new SortingPortletValuesGenerator();
        final Map values = vg.getOptions(EasyMap.build("User", authenticationContext.getUser()));
        return values;
    }
    
    /**
     * Creates a Worklog given the supplied parameters.
     * @param _issueId
     * @param _logWorkBean
     * @param _beanCtxt
     * @return
     */
    public LogWorkBean createWorklog(String _issueId, LogWorkBean _logWorkBean, BeanFactoryContext _beanCtxt)
	{
    	LogWorkBean logWorkBean = null;
    	
    	try {
    		Worklog worklog = null;
    		
    		// The author is set on the action before addWorklog is called, and the result is read
    		// back from the same action afterwards.
    		ExtendedCreateWorklogForREST createWorklogForREST = worklogActionForRESTFactory.getExtendedCreateWorklogForREST();
    		createWorklogForREST.setAuthorName(_logWorkBean.getAuthorName());
    		createWorklogForREST.addWorklog(_issueId, 
    										_logWorkBean.getTimeSpent(), 
    										_logWorkBean.getStartDate(), 
    										_logWorkBean.getComment(), 
    										_logWorkBean.getCommentLevel(), 
    										_logWorkBean.getWorklogTypeId(), 
    										_logWorkBean.getTimeRemaining(), 
    										_logWorkBean.getAdjustEstimate());
    		worklog = createWorklogForREST.getWorklog();
    		
    		// The bean is built from the stored worklog but takes the worklog type id from the
    		// request bean.
    		logWorkBean = getLogWorkBeanFactory().createLogWorkBean(worklog, _logWorkBean.getWorklogTypeId(), _beanCtxt);
    		
    	} catch (Exception e) {
    		// Any exception from the action or the bean factory is reported as a
    		// NotFoundWebException carrying only its localized message.
    		throw new NotFoundWebException(ErrorCollection.of(e.getLocalizedMessage()));
    	}

        return logWorkBean;

	}
    
    public LogWorkBeanFactory getLogWorkBeanFactory()
    {
    	// Looked up from OSGi on every call rather than read from the logWorkBeanFactory field.
    	LogWorkBeanFactory logWorkBeanFactory = ComponentAccessor.getOSGiComponentInstanceOfType(LogWorkBeanFactory.class);
    	return logWorkBeanFactory;
    }
    
    protected SimpleErrorCollection validateParams(String _retentionMode, 
    												String _filterId, 
    												String _numberToShow, 
    												String _worklogHistory, 
    												String _retentionTime, 
    												String _lowTimeAction, 
    												String _highTimeAction, 
    												String _sortBy, 
    												String _ascSort, 
    												String _ascWorklogSort)
    {
    	// Errors accumulate rather than stopping at the first, so all bad fields are reported
    	// together.
    	SimpleErrorCollection errors = new SimpleErrorCollection();
    	
    	// The three period checks run in every mode.
    	validatePeriod(_worklogHistory, WORKLOG_HISTORY, errors);
		validatePeriod(_lowTimeAction, LOW_TIME_ACTION, errors);
		validatePeriod(_highTimeAction, HIGH_TIME_ACTION, errors);
		// In worklog mode the filter and row count are not checked; in any other mode the
		// retention time and sortBy are not checked.
		if (RETENTION_ON_WORKLOG.equals(_retentionMode)) 
		{
			validatePeriod(_retentionTime, RETENTION_TIME, errors);
			if (!getSortByAttributesOptions().values().contains(_sortBy)) 
			{
				errors.addError(SORT_BY, "gadget.worklog.invalid.sortBy.attribute");
			}
		}
		else
		{
	    	getSearchRequestAndValidate(_filterId, errors);
	    	validateNumberToShow(NUM_FIELD, _numberToShow, errors);
		}
    	
    	return errors;
    }

	/**
	 * Returns the filter even when its query fails validation, and null when the id is blank or no
	 * filter is found for it; the recorded errors tell these cases apart.
	 */
	private SearchRequest getSearchRequestAndValidate(String filterId, SimpleErrorCollection errors) {
        final I18nHelper i18nHelper = I18nBeanHelper.getI18nHelper();
		final ApplicationUser user = authenticationContext.getUser();
	    SearchRequest searchRequest = null;
	    JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(user);
	    if (StringUtils.isBlank(filterId)) {
			errors.addError(FILTER_ID, "gadget.common.no.filter.id");
		} else {
			searchRequest = searchRequestService.getFilter(serviceContext, stripFilterPrefix(filterId, "filter-"));
			if (searchRequest == null) {
				errors.addError(FILTER_ID, i18nHelper.getText("gadget.common.invalid.filter.id", filterId));
			} else {
				MessageSet messageSet = searchService.validateQuery(UserCompatibilityHelper.toUser(user), searchRequest.getQuery());
				if (messageSet.hasAnyErrors()) {
					// One error is added per query message, each under FILTER_ID.
					for (String errorMessage : messageSet.getErrorMessages()) {
						errors.addError(FILTER_ID, i18nHelper.getText("gadget.common.invalid.filter.validationfailed", filterId, errorMessage));
					}
				}
			}
		}
		return searchRequest;
	}
    
    protected void validatePeriod(String _period, String _fieldKey, SimpleErrorCollection errors)
    {
    	final ApplicationUser user = authenticationContext.getUser();

		// A blank value gets the "none selected" error; otherwise DateUtils.validDuration decides,
		// so a duration string such as "1d" passes.
		if (StringUtils.isBlank(_period)) 
		{
			errors.addError(_fieldKey, "gadget.worklog.period.none.selected");
		} 
		else if (!DateUtils.validDuration(_period)) 
		{
			errors.addError(_fieldKey, "gadget.worklog.invalid.period");
		}
    }
    
	/**
	 * Parse and get the values related to worklogs.
	 * @param _params Map of parameters needed to fetch properly the worklogs
	 * @param _worker
	 * @return
	 */
	public Map getOnlyWorkedWorklogsParams(Map _params, ApplicationUser _worker)
	{
		// Expects _params to already hold "issues" from the filter search and "longWorklogHistory"
		// in seconds.
		Map params = new HashMap();
    	try {
    		
    		// Sorted issues for rendering
    	  	List workedIssues = (List) _params.get("issues");
    		// Issues keep the filter's order; this path does no sorting.
    		params.put("workedIssues", workedIssues);

    		Long retentionTime = (Long) _params.get("longWorklogHistory");
    		Map worklogsOnIssues = worklogHelper.getWorklogsOnIssues(_worker, retentionTime, workedIssues);
    		
    		params.put("worklogsOnIssues", worklogsOnIssues);
    		
    	}
    	catch (ObjectConfigurationException oce)
    	{
    		// Failures are printed, not rethrown, so the caller may get a map holding workedIssues
    		// but no worklogsOnIssues.
    		oce.printStackTrace();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return params;
	}
	
	/**
	 * Parse and get the values related to worklogs.
	 * @param _params Map of parameters needed to fetch properly the worklogs
	 * @param _worker
	 * @return
	 */
	public Map getWorkedWorklogsParams(Map _params, ApplicationUser _worker)
	{
		Map params = new HashMap();
    	try {
    		
    		// These three values must already be in _params; a missing ascendingSort fails when it
    		// is unboxed for getWorkedIssuesComparator, lands in the catch, and an empty map is
    		// returned.
    		final Long worklogHistory = (Long) _params.get("longWorklogHistory");
    		final String sortBy = (String) _params.get(SORT_BY);
    		final Boolean ascendingSort = (Boolean) _params.get(ASC_SORT);
    		
    		List workedIssues = null;
    		
			log.info("Searching Worked issues ..."); 
    		workedIssues = workerManager.getCurrentWorkingList(_worker);
    		
			log.info("Searching associated Worklogs ...");
    		Map worklogsOnIssues = worklogHelper.getWorklogsOnIssues(_worker, worklogHistory, workedIssues);
    		
    		// Issues with worklogs come first, then each worked issue without one, mapped to an
    		// empty list so the view finds an entry for every issue. E.g. worked [A, B, C] with
    		// worklogs on A and C gives A and C in the map's key order, then B mapped to an empty
    		// list, before sorting.
    		ArrayList realWorkedIssues = new ArrayList();
    		realWorkedIssues.addAll(worklogsOnIssues.keySet());
    		
			log.info("Adding Worked issues without Worklog ...");
    		Iterator<Issue> iter = workedIssues.iterator();
    		while (iter.hasNext())
    		{
    			Issue issue = iter.next();
    			if (!worklogsOnIssues.containsKey(issue))
    			{
    				worklogsOnIssues.put(issue, new ArrayList<Worklog>());
    				realWorkedIssues.add(issue);
    			}
    		}
    		
    		// Sorting replaces the insertion order built above.
    		Collections.sort(realWorkedIssues, getWorkedIssuesComparator(sortBy, ascendingSort));

    		params.put("workedIssues", realWorkedIssues);
    		params.put("worklogsOnIssues", worklogsOnIssues);
    		
    	}
    	catch (ObjectConfigurationException oce)
    	{
    		// As in getOnlyWorkedWorklogsParams, failures are printed and a partial or empty map
    		// is returned.
    		oce.printStackTrace();
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	return params;
	}
	
	/**
	 * Get The right Comparator given the string values.
	 * @param _sortBy
	 * @param _ascendingSort
	 * @return
	 */
	protected Comparator getWorkedIssuesComparator(String _sortBy, boolean _ascendingSort)
	{
		Comparator usedComparator = null;
		
		// _sortBy must not be null, as equals is called on it. "issueType" and any unknown key
		// both give the type comparator; e.g. "issuePriority" with a descending sort gives
		// priority order reversed.
		if (_sortBy.equals("issueKey"))
    	{
    		usedComparator = IssueKeyComparator.COMPARATOR;
    	}
    	else if (_sortBy.equals("issuePriority"))
    	{
    		usedComparator = PRIORITY_COMPARATOR;
    	}
    	else if (_sortBy.equals("issueStatus"))
    	{
    		usedComparator = ISSUE_STATUS_COMPARATOR;
    	}
    	else if (_sortBy.equals("issueType"))
    	{
    		usedComparator = TYPE_COMPARATOR;
    	}
    	else
    	{
    		usedComparator = TYPE_COMPARATOR;
    	}
    	
    	if (!_ascendingSort)
    	{
    		// Let's revert the comparator if used
    		usedComparator = new ReverseComparator(usedComparator);
    	}
		
		return usedComparator;
	}

	/**
	 * Get the full List of Worked Issues.
	 * @param _baseURL
	 * @param _gadgetId
	 * @param _retentionMode
	 * @param _filterId
	 * @param _numberToShow
	 * @param _worklogHistory
	 * @param _retentionTime
	 * @param _lowTimeAction
	 * @param _highTimeAction
	 * @param _sortBy
	 * @param _ascSort
	 * @param _errors
	 * @return
	 */
    protected WorkedIssuesBean getWorkedIssuesBean(String _baseURL, 
    												String _gadgetId,
    												String _retentionMode, 
													String _filterId, 
													String _numberToShow, 
													String _worklogHistory, 
													String _retentionTime, 
													String _lowTimeAction, 
													String _highTimeAction, 
													String _sortBy,
													String _ascSort, 
													SimpleErrorCollection _errors)
    {
    	WorkedIssuesBean workedIssuesBean = null;
    	// The errors of validateParams go into the caller's collection, as does every error
    	// recorded later in this method.
    	// "true" is passed for the worklog sort flag, which validateParams does not read.
    	_errors.addErrorCollection(validateParams(_retentionMode, _filterId, _numberToShow, _worklogHistory, _retentionTime, _lowTimeAction, _highTimeAction, _sortBy, _ascSort, "true"));
    	// The rest runs only when the collection holds no errors at all, including any the caller
    	// put there before, so a non-empty collection on entry also yields null.
    	if(!_errors.hasAnyErrors()) {
	        final I18nHelper i18n = authenticationContext.getI18nHelper();
	        // Periods are converted to seconds, with DEFAULT_HISTORY_TIME and
	        // DEFAULT_RETENTION_TIME passed as fallbacks.
	        long worklogHistory = dateUtilsHelper.getDurationInSecond(_worklogHistory, DEFAULT_HISTORY_TIME);
	        long retentionTime = dateUtilsHelper.getDurationInSecond(_retentionTime, DEFAULT_RETENTION_TIME);
	        // Stays empty in worklog mode, so the returned bean then carries an empty search name.
	        String searchName = "";
	        final ApplicationUser worker = authenticationContext.getUser();
	        final VelocityRequestContext velocityRequestContext = new DefaultVelocityRequestContextFactory(applicationProperties).getJiraVelocityRequestContext();
	        
	        // The map is the template context for the rendering component. "req" is a stub request
	        // whose context path is the given base URL. "portletConfigUID" needs a numeric gadget
	        // id, since new Long throws NumberFormatException otherwise.
	        MapBuilder<String, Object> mapBuilder = MapBuilder.<String, Object>newBuilder().
	        	add("textutils", new TextUtils()).
	        	add("requestContext", velocityRequestContext).
	        	add("baseurl", velocityRequestContext.getCanonicalBaseUrl()).
	        	add("i18n", i18n).
	        	add("indexingEnabled", indexConfig.isIndexAvailable()).
	        	add("loggedin", worker != null).
	        	add("req", new EmptyRequest() { public String getContextPath() { return _baseURL; } }).
	        	add("remoteUser", worker).
	        	add("dateFormatter", dateTimeFormatter).
	        	add("EMPTY_LIST", Collections.EMPTY_LIST).
	        	add(WORKLOG_HISTORY, Long.valueOf(worklogHistory)).
	        	add("longWorklogHistory", new Long(worklogHistory)).
	        	add("lowTimeAction", _lowTimeAction).
	        	add("highTimeAction", _highTimeAction).
	        	add("isTimeTrackingActivated", Boolean.valueOf(extendedWorklogService.isTimeTrackingEnabled())).
	        	add("timesheetService", timesheetService).
	        	add("worklogHelper", worklogHelper).
	        	add("logger", log).
	        	add("extendedConstantsManager", constantsManager).
	        	add("worklogService", extendedWorklogService).
	        	add("portletConfigUID", new Long(_gadgetId)). 
	        	add("webResourceManager", ComponentAccessor.getWebResourceManager()).
	        	addAll(WebResourceHelper.getWebResourceParameters()).
	        	add(RETENTION_MODE, _retentionMode);
    		// The sort settings must be added before getWorkedWorklogsParams reads them back from
    		// mapBuilder.toMap(). An absent or empty ascendingSort defaults to TRUE, and other
    		// text goes through Boolean.valueOf, so only "true" in any letter case sorts
    		// ascending.
    		if(RETENTION_ON_WORKLOG.equals(_retentionMode)) {
    			mapBuilder.add(RETENTION_TIME, retentionTime).
    				add("longRetentionTime", new Long(retentionTime)).
    				add(SORT_BY, _sortBy).
    				add(ASC_SORT, _ascSort != null && !"".equals(_ascSort) ? Boolean.valueOf(_ascSort) : Boolean.TRUE);
	    			
    				mapBuilder.addAll(getWorkedWorklogsParams(mapBuilder.toMap(), worker));
    		} else {
    	        // Parsed again for its value. Since validation passed, it lies between 1 and the
    	        // row limit, or is -1 when no number was given.
    	        int numberToShow = validateNumberToShow(NUM_FIELD, _numberToShow, _errors);
    	        final PagerFilter pagerFilter = new PagerFilter(numberToShow);
    	        // get saved filter searchRequest
    	    	final SearchRequest searchRequest = getSearchRequestAndValidate(_filterId, _errors);
    	        searchName = searchRequest.getName();
    			try {
    				IssueSearchResults results = SearchServiceProxy.search(searchRequest.getQuery(), worker, pagerFilter);
    				// displayedIssueCount takes the results' end index and totalNumIssues the full
    				// match count.
    				mapBuilder.add("searchName", searchName).
    	    	        	add("searchTypeName", i18n.getText("portlet.savedfilter.issues")).
    	    			    add("issues", results.getIssues()).
    	    			    add("searchRequest", searchRequest).
    	    			    add("displayedIssueCount", Integer.valueOf(results.getEnd())).
                            add("totalNumIssues", Integer.valueOf(results.getTotal()));	

    				mapBuilder.add("linkToSearch", getLinkToSearch(searchRequest));
                    
    			} catch (SearchException e)
    			{
    	        	// Search failures are not recorded in _errors; they escape as an unchecked
    	        	// exception.
    	        	throw new RuntimeException(e);
    			}
    	        
    	        // Must run after "issues" is added, because getOnlyWorkedWorklogsParams reads it
    	        // from the map built so far.
    	        mapBuilder.addAll(getOnlyWorkedWorklogsParams(mapBuilder.toMap(), worker));

    		}
            
        	final Map params = mapBuilder.toMap();
            // Rendered with the fast component; getWorkedIssuesBeanForGadget uses
            // logWorkWebComponent with a smaller map.
            final String html = fastLogWorkWebComponent.getViewHtml(params);
	        
            workedIssuesBean = new WorkedIssuesBean(html, searchName);
    	}
        
        // null when validation failed, with the errors in the caller's collection.
        return workedIssuesBean;
    }
    
    /**
     *  Build the Link To Search
     * @param searchRequest config
     * @return link to search
     */
    protected String getLinkToSearch(SearchRequest searchRequest) {
        // e.g. a filter id of 10010 gives
        // "../../../secure/IssueNavigator.jspa?requestId=10010&mode=hide", a path relative to the
        // calling page.
        return "../../../secure/IssueNavigator.jspa?requestId=" + searchRequest.getId() + "&mode=hide";
    }
    
    /**
     * Create the Worked Issues Bean needed for the gadget rendering.
     * @param _baseURL
     * @param _gadgetId
     * @param _retentionMode
     * @param _filterId
     * @param _numberToShow
     * @param _worklogHistory
     * @param _retentionTime
     * @param _lowTimeAction
     * @param _highTimeAction
     * @param _sortBy
     * @param _ascSort
     * @param _ascWorklogSort
     * @param errors
     * @return
     */
    protected WorkedIssuesBean getWorkedIssuesBeanForGadget(String _baseURL, 
    														String _gadgetId,
    														String _retentionMode, 
    														String _filterId, 
    														String _numberToShow, 
    														String _worklogHistory, 
    														String _retentionTime, 
    														String _lowTimeAction, 
    														String _highTimeAction, 
    														String _sortBy,
    														String _ascSort, 
    														String _ascWorklogSort, 
    														SimpleErrorCollection errors)
    {
    	WorkedIssuesBean workedIssuesBean = null;
    	// As in getWorkedIssuesBean, the errors of validateParams go into the caller's collection.
    	errors.addErrorCollection(validateParams(_retentionMode, _filterId, _numberToShow, _worklogHistory, _retentionTime, _lowTimeAction, _highTimeAction, _sortBy, _ascSort, _ascWorklogSort));
    	// Same gate as getWorkedIssuesBean: any error in the collection, whether old or new, makes
    	// the method return null.
    	if(!errors.hasAnyErrors()) {
	        final I18nHelper i18n = authenticationContext.getI18nHelper();
	        long worklogHistory = dateUtilsHelper.getDurationInSecond(_worklogHistory, DEFAULT_HISTORY_TIME);
	        long retentionTime = dateUtilsHelper.getDurationInSecond(_retentionTime, DEFAULT_RETENTION_TIME);
	        String searchName = "";
	        final ApplicationUser worker = authenticationContext.getUser();
	        final VelocityRequestContext velocityRequestContext = new DefaultVelocityRequestContextFactory(applicationProperties).getJiraVelocityRequestContext();
	        
	        MapBuilder<String, Object> mapBuilder = MapBuilder.newBuilder();
	        
	        // Unlike getWorkedIssuesBean, the context leaves out the request, formatter, service
	        // and web resource entries, so the template gets only the flags, i18n and the period
	        // settings.
	        mapBuilder.add("loggedin", worker != null).
	        		   add("isTimeTrackingActivated", Boolean.valueOf(extendedWorklogService.isTimeTrackingEnabled())).
	        		   add("indexingEnabled", indexConfig.isIndexAvailable()).
	        		   add("i18n", i18n).
                       add(WORKLOG_HISTORY, Long.valueOf(worklogHistory)).
                       add("longWorklogHistory", new Long(worklogHistory)).
                       add("lowTimeAction", _lowTimeAction).
                       add("highTimeAction", _highTimeAction).
                       add(RETENTION_MODE, _retentionMode);
    		// In worklog mode only the settings are added; worked issues and their worklogs are
    		// not gathered here, so the view receives no workedIssues or worklogsOnIssues.
    		if(RETENTION_ON_WORKLOG.equals(_retentionMode)) 
    		{
    			mapBuilder.add(RETENTION_TIME, retentionTime).
    				 	   add("longRetentionTime", new Long(retentionTime)).
    				 	   add(SORT_BY, _sortBy).
    					   add(ASC_SORT, _ascSort != null && !"".equals(_ascSort) ? Boolean.valueOf(_ascSort) : Boolean.TRUE);
    		} 
    		else 
    		{
    	        // As in getWorkedIssuesBean, validation has passed, so this is between 1 and the
    	        // row limit, or -1 when no number was given.
    	        int numberToShow = validateNumberToShow(NUM_FIELD, _numberToShow, errors);
    	        final PagerFilter pagerFilter = new PagerFilter(numberToShow);
    	        // get saved filter searchRequest
    	    	final SearchRequest searchRequest = getSearchRequestAndValidate(_filterId, errors);
    	        // Not null here, because a missing filter would have failed validation earlier.
    	        searchName = searchRequest.getName();
    			try {
    				final IssueSearchResults results = SearchServiceProxy.search(searchRequest.getQuery(), worker, pagerFilter);
    				mapBuilder.add("searchName", searchName).
		    	        	   add("searchTypeName", i18n.getText("portlet.savedfilter.issues")).
		    	        	   add("issues", results.getIssues()).
		    	        	   add("searchRequest", searchRequest).
		    	        	   add("displayedIssueCount", Integer.valueOf(results.getEnd())).
                               add("totalNumIssues", Integer.valueOf(results.getTotal()));
    				mapBuilder.add("linkToSearch", getLinkToSearch(searchRequest));	
    			} 
    			catch (SearchException e)
    			{
    	        	throw new RuntimeException(e);
    			}
    			// Runs after the search results are in the map, because
    			// getOnlyWorkedWorklogsParams reads "issues" from it.
    			mapBuilder.addAll(getOnlyWorkedWorklogsParams(mapBuilder.toMap(), worker));
    		}
            
        	final Map params = mapBuilder.toMap();
            // The search name is empty in worklog mode and is the filter's name otherwise.
            final String html = logWorkWebComponent.getViewHtml(params);
	        
            workedIssuesBean = new WorkedIssuesBean(html, searchName);
    	}
        
        return workedIssuesBean;
    }
}
