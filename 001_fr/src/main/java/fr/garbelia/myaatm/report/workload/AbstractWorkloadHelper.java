/*
 * Gathers worklog rows for a workload report and prepares them for grouping. getWorkLogs works out
 * the report's start and end dates. It then either builds OfBiz entity conditions from request
 * parameters and report elements in getFilteredWorkLogs, or runs a saved filter and queries each
 * matched issue in turn. The request and query parameter maps are shared and changed along the
 * way: request keys are removed to set precedence, and resolved values are written into the query
 * map for later display. configureAgregation installs a path provider and name translator on the
 * group data, and performAgregation then fills it with the worklogs the current user may see.
 */
package fr.garbelia.myaatm.report.workload;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.web.bean.PagerFilter;

import fr.garbelia.common.IssueCompatibilityHelper;
import fr.garbelia.common.util.ExtendedParameterUtils;
import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.AMappable;
import fr.garbelia.jira.report.core.APathProvider;
import fr.garbelia.jira.report.core.GroupDataKey;
import fr.garbelia.jira.report.core.GroupDataPath;
import fr.garbelia.jira.report.core.IMappable;
import fr.garbelia.jira.report.core.INameTranslator;
import fr.garbelia.jira.report.core.IPathProvider;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.util.GroupOrUser;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.permissions.CustomPermission;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.WordUtils;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

/**
 * Abstract class that implements <code>WorkloadHelper</code> interface.
 */

public abstract class AbstractWorkloadHelper implements WorkloadHelper {

	/**
	 * One logger shared by every instance; it records invalid filters and unsupported report
	 * element classes.
	 */
	private final static Logger log = Logger.getLogger(AbstractWorkloadHelper.class);
	
	/**
	 * Jira and plugin collaborators come from the constructor; they are protected so subclasses
	 * can build their own queries with them.
	 */
	protected ProjectManager projectManager;
	protected IssueManager issueManager;
	protected UserManager userManager;
	protected GroupManager groupManager;
	protected PermissionManager permissionManager;
	protected SubTaskManager subTaskManager;
	protected WorklogHelper worklogHelper;
  protected SearchService searchService;
  protected SearchRequestService searchRequestService;
	protected OfBizDelegator ofBizDelegator; 
	protected PluginPermissionManager pluginPermissionManager;
	protected ConstantsManager constantsManager;
  protected SoyTemplateRendererProvider soyTemplateRendererProvider;
  protected WorklogTypeManager worklogTypeManager;
	protected ExtendedWorklogService worklogService;
  
	protected static final PagerFilter PAGER_FILTER = new PagerFilter(-1);

	// Date formats
	protected SimpleDateFormat sdfYYYYMM = new SimpleDateFormat("yyyy-MM");
	/**
	 * These formatters are instance fields, so each helper instance has its own set.
	 */
	protected SimpleDateFormat sdfYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
	protected SimpleDateFormat sdfYYYYMMMDD = new SimpleDateFormat("yyyy-MMM-dd");
	protected SimpleDateFormat sdfYYYYww = new SimpleDateFormat("yyyy-ww");
	
	/**
	 * Names both the request parameter that selects a saved filter and the error key used when
	 * that filter fails validation.
	 */
	protected static final String FILTER_ID ="filterId";
	
	/**
	 * Stores each injected collaborator unchanged; nothing is checked for null here, so a missing
	 * service only fails when a method first uses it.
	 */
	public AbstractWorkloadHelper(ProjectManager _projectManager,
	                              IssueManager _issueManager,
	                              UserManager _userManager,
	                              SubTaskManager _subTaskManager,
	                              WorklogHelper _worklogHelper,
	                              ConstantsManager __constantsManager,
	                              ExtendedWorklogService _worklogService,
	                              GroupManager _groupManager,
	                              PermissionManager _permissionManager,
	                              PluginPermissionManager _pluginPermissionManager,
	                              OfBizDelegator _ofBizDelegator,
	                              WorklogTypeManager _worklogTypeManager,
	                              SoyTemplateRendererProvider _soyTemplateRendererProvider,
	                              SearchService _searchService,
	                              SearchRequestService _searchRequestService )
	{
	  super();
	  projectManager = _projectManager;
		issueManager = _issueManager;
		userManager = _userManager;
		subTaskManager = _subTaskManager;
		worklogHelper = _worklogHelper;
		constantsManager = __constantsManager;
		worklogService = _worklogService;
		groupManager = _groupManager;
		permissionManager = _permissionManager;
		pluginPermissionManager  = _pluginPermissionManager;
		ofBizDelegator = _ofBizDelegator;
		worklogTypeManager = _worklogTypeManager;
		soyTemplateRendererProvider = _soyTemplateRendererProvider;
		searchService = _searchService;
		searchRequestService = _searchRequestService;
	}
	
	/* (non-Javadoc)
	 * @see fr.garbelia.myaatm.report.workload.WorkloadHelper#getMockWorkLogs
	 */
	public abstract List getMockWorkLogs(ApplicationUser _user, ReportDefinition _wrd, Map _reqParams,
	                                     Map _queryParams) throws Exception;
	
	/**
	 * Builds one placeholder worklog per issue, keeping the input order; if any single issue
	 * fails, the whole call throws and no partial list is returned.
	 */
	protected List getMockWorkLogs(List _issues) throws GenericEntityException
	{
		List mockWorklogs = new ArrayList();
		Iterator iter = _issues.iterator();
		while (iter.hasNext())
		{
			Issue issue = (Issue) iter.next();
			mockWorklogs.add(buildMockWorklog(issue));
		}
		return mockWorklogs;
	}
	
	/**
	 * Builds an unsaved ViewExtendedWorklogAction value that stands for an issue with no logged
	 * time, so the issue can still appear in the report.
	 */
	protected GenericValue buildMockWorklog(Issue _issue) throws GenericEntityException
	{
		GenericValue gvMockWorklog = null;
		try
		{
			Map<String,Object> fields = new HashMap<String,Object>();
			// The id is the issue id negated, for example issue 10234 gives -10234, so
			// placeholders stay apart from stored worklogs, assuming those have positive ids.
			fields.put("id", new Long(_issue.getId().longValue() * - 1));
			fields.put("projectId", _issue.getProjectObject().getId().toString());
			fields.put("issue", _issue.getId().toString());
			ProjectCategory projectCategory = projectManager.getProjectCategoryForProject(_issue.getProjectObject());
			if (projectCategory != null)
			{
				fields.put("categoryId", projectCategory.getId().toString());
			}
			// The assignee is used as author; an unassigned issue falls back to its project lead,
			// so the author key is filled in either way.
			ApplicationUser author = IssueCompatibilityHelper.getAssigneeApplicationUser(_issue);
			if (author == null)
			{
				author = userManager.getUserByKey(_issue.getProjectObject().getLeadUserKey());
			}
			fields.put("author", author.getKey());
			// Placeholders are dated at issue creation with zero time worked, so they fall inside
			// a date range only when the issue was created within it.
			fields.put("startdate", _issue.getCreated());
			fields.put("timeworked", new Long(0));

			gvMockWorklog = ofBizDelegator.makeValue("ViewExtendedWorklogAction", fields);
		}
		catch (Exception e)
		{
			// Any failure, including a null project or author, is rethrown as a
			// GenericEntityException with an empty message, and the original exception is kept as
			// the cause.
			throw new GenericEntityException("", e);
		}
		return gvMockWorklog;
	}

  public abstract SearchRequest getQueryIssues(ApplicationUser _user, Map _reqParams, Map _queryParams) throws SearchException;
	
	
	/**
	 * Works out the date window, records it in _queryParams, and then picks between the
	 * parameter-driven query and the saved-filter path.
	 */
	public List getWorkLogs(ApplicationUser _user, ReportDefinition _wrd, Map _reqParams, Map _queryParams) throws Exception
	{
		I18nHelper i18nBean = new I18nBean(_user);

		// The end date is tried first as an absolute date-time in the user's locale. If that
		// fails, it is read as a relative expression. If the value is missing or empty, the end of
		// the current month is used.
		Date endDate = ExtendedParameterUtils.getDateTimeParam(_reqParams, "endDate", i18nBean.getLocale());
		if (endDate == null)
		{
			String endDateOpe = ParameterUtils.getStringParam(_reqParams, "endDate");
			
			if ((endDateOpe != null) && !"".equals(endDateOpe))
			{
				endDate = RelativeDatetools.parseRelativeDate(endDateOpe).getTime();
			}
			else
			{
				// It is computed before the start date because the start date's default depends on
				// it.
				endDate = RelativeDatetools.getEndOfMonth(new Date(System.currentTimeMillis())).getTime();
			}
		}
		_queryParams.put("endDate",endDate);
		
		// The start date is resolved the same way, except that with no value it defaults to the
		// beginning of the month containing endDate. If neither date is given, the window
		// therefore covers the current month.
		Date startDate = ExtendedParameterUtils.getDateTimeParam(_reqParams, "startDate", i18nBean.getLocale());
		if (startDate == null)
		{
			String startDateOpe = ParameterUtils.getStringParam(_reqParams, "startDate");

			if ((startDateOpe != null) && !"".equals(startDateOpe))
			{
				startDate = RelativeDatetools.parseRelativeDate(startDateOpe).getTime();
			}
			else
			{
				startDate = RelativeDatetools.getBeginOfMonth(endDate).getTime();
			}
		}
		_queryParams.put("startDate",startDate);
		
		List<GenericValue> filteredWorkLogs = null;
		Long filterId = ParameterUtils.getLongParam(_reqParams, FILTER_ID);
		// A missing filterId, or the value -1, means no saved filter is used, and the request's
		// project, category and report element parameters decide the scope.
		if (filterId == null || filterId.longValue() == -1)
		{
			filteredWorkLogs = getFilteredWorkLogs(_user, _wrd, _reqParams, _queryParams);
		}
		else 
		{
			// With a saved filter, the project and category parameters are dropped, so only the
			// filter's issues define the scope.
			_reqParams.remove("projectId");
			_reqParams.remove("categoryId");
			List<Issue> issues = getIssues(_user,filterId);
			filteredWorkLogs = getIssuesWorkLogs(issues, _user, _wrd, _reqParams, _queryParams);
		}
		
		return filteredWorkLogs;
	}

	/**
	 * Runs a saved filter as _user and returns the matched issues. An unknown or missing filter is
	 * only logged, and an empty list is returned.
	 */
	private List<Issue> getIssues(ApplicationUser _user, Long _filterId)
	{
		ErrorCollection errors = new SimpleErrorCollection();
		List<Issue> issues = new ArrayList<Issue>();	
		
	  SearchRequest searchRequest = getSearchRequestAndValidate(_filterId, _user, errors);
		
		// Only a null filter stops the search here. Query validation messages are collected in
		// errors, but they do not prevent a found filter from being run.
		if (searchRequest == null) 
		{
		  log.error("Invalid SearcheRequest  "+errors.getErrorMessages());
		}
		else
		{
		  try
      {
	        final PagerFilter pagerFilter = new PagerFilter(-1);
	        IssueSearchResults results = SearchServiceProxy.search(searchRequest.getQuery(),_user,pagerFilter);
          issues = results.getIssues();
      }
      catch (SearchException e)
      {
        // A search failure is rethrown unchecked, so callers see it as a RuntimeException and not
        // as a SearchException.
        throw new RuntimeException(e);
      }
		}
		return issues;
	}

  /**
   * Loads the filter through SearchRequestService in the user's service context, then validates
   * its query. Each problem is added to errors under FILTER_ID, and the loaded filter is returned
   * even when validation reports errors.
   */
  private SearchRequest getSearchRequestAndValidate(Long _filterId, ApplicationUser _user, ErrorCollection errors)
  {
    I18nHelper i18nHelper = I18nBeanHelper.getI18nHelper();
    SearchRequest searchRequest = null;
    JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(_user);

    if(_filterId == null)
    {
      errors.addError(FILTER_ID, i18nHelper.getText("workload.jqlFilter.msg.invalid"));
    }
    else
    {
      searchRequest = searchRequestService.getFilter(serviceContext, _filterId);
        
      if (searchRequest == null)
      {
        errors.addError(FILTER_ID, i18nHelper.getText("workload.jqlFilter.msg.invalid", _filterId));
      }
      else 
      {
        // Each query validation message becomes its own error entry, carrying the filter id and
        // the message text.
        final MessageSet messageSet = this.searchService.validateQuery(UserCompatibilityHelper.toUser(_user), searchRequest.getQuery());
        if (messageSet.hasAnyErrors())
        {
          for(String errorMessage : messageSet.getErrorMessages())
          {
            errors.addError(FILTER_ID, i18nHelper.getText("workload.jqlFilter.msg.invalid", _filterId.toString(), errorMessage));
          }
        }
      }
    }
    return searchRequest;
  }
	
	/**
	 * Writes the issue id into _reqParams, where getFilteredWorkLogs picks it up and lets it
	 * override any project or category. The map is changed in place and the key stays after the
	 * call.
	 */
	public List getIssueWorkLogs(Issue _issue, ApplicationUser _user, ReportDefinition _wrd, Map _reqParams, Map _queryParams) throws Exception
	{
		_reqParams.put("issue",_issue.getId());		
		return getFilteredWorkLogs(_user, _wrd, _reqParams, _queryParams);
	}
	
	/**
	 * Queries worklogs one issue at a time and joins the results in issue order. The shared
	 * _reqParams "issue" key is overwritten on each pass.
	 */
	public List<GenericValue> getIssuesWorkLogs(List<Issue> _issues, ApplicationUser _user, ReportDefinition _wrd, Map _reqParams, Map _queryParams) throws Exception
	{
		Set<Long> projectIds = new HashSet<Long>();
		List<GenericValue> issuesGvWorkLogs = new ArrayList<GenericValue>();
		
		if (_issues != null && !_issues.isEmpty())
		{
			Iterator ites = _issues.iterator();
			while(ites.hasNext())
			{
				Issue issue = (Issue)ites.next();
				// The set collects each distinct project among the issues. For example, five
				// issues spread over two projects give two ids.
				projectIds.add(issue.getProjectId());

				List<GenericValue> issueGvWorkLogs = getIssueWorkLogs(issue, _user, _wrd, _reqParams, _queryParams);
				
				issuesGvWorkLogs.addAll(issueGvWorkLogs);
			}
		
			// projectIds is published only when at least one issue was given; with a null or empty
			// list, _queryParams is left unchanged and an empty list is returned.
			_queryParams.put("projectIds",projectIds);
		}
		
		return issuesGvWorkLogs;
		
	}
	
	/**
	 * Turns request parameters into OfBiz conditions keyed by field name, writes display options
	 * into _queryParams, and asks WorklogHelper for the matching worklog actions, sorted by issue
	 * type ascending.
	 */
	public List<GenericValue> getFilteredWorkLogs(ApplicationUser _user, ReportDefinition _wrd, Map _reqParams, Map _queryParams) throws Exception
	{
		Map<String,EntityExpr> addedExprs = new HashMap<String,EntityExpr>();
		
		Long issueId = ParameterUtils.getLongParam(_reqParams, "issue");
		if (issueId != null)
		{
			// IssueId like queries reset ProjectId and CategoryId
			EntityExpr issueExpr = new EntityExpr("issue", EntityOperator.EQUALS, issueId);
			addedExprs.put("issue",issueExpr);
			// Removing the narrower keys sets the precedence issue over category over project. For
			// example, issue=10, categoryId=3 and projectId=5 give only the issue condition.
			_reqParams.remove("projectId");
			_reqParams.remove("categoryId");
			_queryParams.put("issue", issueId);
		}

		Long categoryId = ParameterUtils.getLongParam(_reqParams, "categoryId");
		if (categoryId != null)
		{
			EntityExpr categoryExpr = new EntityExpr("categoryId", EntityOperator.EQUALS, categoryId);
			addedExprs.put("categoryId",categoryExpr);
			// A category drops the project parameter, so a category and project given together
			// filter by category only.
			_reqParams.remove("projectId");
		}

		Long projectId = ParameterUtils.getLongParam(_reqParams, "projectId");
		if (projectId != null)
		{
		  EntityExpr projectExpr = new EntityExpr("projectId", EntityOperator.EQUALS, projectId);
			addedExprs.put("projectId",projectExpr);
		}
		
		// Either bound may stay null when _queryParams has no date, and null is passed on as it is
		// to getWorklogActions.
		Timestamp startTS = null, endTS = null;
		Date startDate = (Date)_queryParams.get("startDate");
		if (startDate != null)
		{
			startTS = new Timestamp(startDate.getTime());
		}
		Date endDate = (Date)_queryParams.get("endDate");
		if (endDate != null)
		{
			endTS = new Timestamp(endDate.getTime());
		}
		
		String unitType = ParameterUtils.getStringParam(_reqParams, "unitType");
		if (unitType == null)
		{
			// With no unitType given, "1" is used and recorded for later display.
			unitType = "1";
		}
		_queryParams.put("unitType", unitType);

		
		// Without the parameter, issue types show as icons only. "both" turns on both icon and
		// name, and any unrecognized value turns both off.
		Boolean showIssueTypeByIcon = Boolean.TRUE;
		Boolean showIssueTypeByName = Boolean.FALSE;
		String showIssueType = ParameterUtils.getStringParam(_reqParams, "showIssueType");
		if (showIssueType != null)
		{
			showIssueTypeByIcon = new Boolean ("icon".equalsIgnoreCase(showIssueType)
			                                   || "both".equalsIgnoreCase(showIssueType));
			showIssueTypeByName = new Boolean ("name".equalsIgnoreCase(showIssueType)
	                                  || "both".equalsIgnoreCase(showIssueType));
		}
		_queryParams.put("showConstantByIcon", showIssueTypeByIcon);
		_queryParams.put("showConstantByName", showIssueTypeByName);

		// Only a case-insensitive "yes" turns keys on; a missing parameter means no key.
		Boolean showKey = new Boolean("yes".equalsIgnoreCase(ParameterUtils.getStringParam(_reqParams, "showKey")));
		_queryParams.put("showKey", showKey);

		Boolean showSummary = null;
		// When keys are hidden the summary is forced on, so each issue is always labelled by at
		// least its key or its summary.
		if (Boolean.FALSE.equals(showKey))
		{
		  showSummary = Boolean.TRUE;
		}
		else
		{
  		String stringShowSummary = ParameterUtils.getStringParam(_reqParams, "showSummary");
  		showSummary = new Boolean("yes".equalsIgnoreCase(stringShowSummary));
		}
		_queryParams.put("showSummary", showSummary);

		
		Map mapRE = _wrd.getReportElements();
		// Report element conditions are merged last, so an element on the same field name, such as
		// projectId, replaces the condition built above.
		addedExprs.putAll(getAddedExprs(mapRE, _reqParams, _queryParams));
		
		return worklogHelper.getWorklogActions(_user, startTS, endTS, addedExprs.values(), UtilMisc.toList("issueType ASC"));
	}
	
	/**
	 * Asks getAddedExpr for a condition for each report element. Elements with no matching request
	 * parameter add nothing, and two elements on the same field keep only the later one in
	 * iteration order.
	 */
	public Map<String,EntityExpr> getAddedExprs(Map _mapRE, Map _reqParams, Map _queryParams) throws Exception
	{
		Map<String,EntityExpr> addedExprs = new HashMap<String,EntityExpr>();
		
		Iterator iter = _mapRE.keySet().iterator();
		while(iter.hasNext())
		{
			Object key = iter.next();		
			ReportElement reportElement = (ReportElement) _mapRE.get(key);

			EntityExpr addedExpr = getAddedExpr(reportElement, _reqParams, _queryParams);			
			if (addedExpr != null)		
			{
				addedExprs.put(reportElement.getField(),addedExpr);			
			}	
		}
		return addedExprs;
	}
  
	/**
	 * Reads the request parameter named after the element's field, converting it by the element's
	 * field class, and records the typed value in _queryParams. Single values become EQUALS
	 * conditions, while lists and groups become IN conditions over user keys.
	 */
	public EntityExpr getAddedExpr(ReportElement _reportElement, Map _reqParams, Map _queryParams) throws Exception
	{	    
		String field = _reportElement.getField();
		Class clazz = _reportElement.getFieldClass();
		EntityExpr addedExpr = null;
		Object valueParam = null;
		
		if (clazz == Long.class)
		{
			Long longParam = ParameterUtils.getLongParam(_reqParams, field);
			if (longParam != null)
			{
				_queryParams.put(field, longParam);
				valueParam = longParam;
			}
		}
		else if (clazz == String.class)
		{
			String stringParam = ParameterUtils.getStringParam(_reqParams, field);
			if (stringParam != null)
			{
				_queryParams.put(field, stringParam);
				valueParam = stringParam;
			}		    			
		}
		else if (clazz == List.class)
		{
			List listParam = ParameterUtils.getListParam(_reqParams, field);
			if (listParam != null)
			{
				_queryParams.put(field, listParam);
				addedExpr = new EntityExpr(field,EntityOperator.IN,listParam);
			}			
		}
		else if (clazz == Double.class)
		{
			Double doubleParam = ParameterUtils.getDoubleParam(_reqParams, field);
			if (doubleParam != null)
			{
				_queryParams.put(field, doubleParam);
				valueParam = doubleParam;
			}			
		}
		else if (clazz == GroupOrUser.class)
		{
			// A GroupOrUser parameter that names a user matches that user's key. One that names a
			// group matches any member's key, and if neither is resolved, no condition is added.
			GroupOrUser groupOrUser = new GroupOrUser(groupManager, _reqParams, field);			
			if(groupOrUser.isUser())
			{
				_queryParams.put(field, groupOrUser.getUserParam());				
				valueParam = groupOrUser.getUserKey();
			}
			else
			{
				Group groupParam = groupOrUser.getGroupParam();
				if (groupParam != null)
				{
					_queryParams.put(field, groupParam.getName());			
					addedExpr = new EntityExpr(field,EntityOperator.IN,groupOrUser.getUserKeyList());
				}
			}
		}
		else if (clazz == User.class)
		{
			// The element is declared with the Crowd User class, but the parameter is resolved to
			// an ApplicationUser, and the condition uses its key, not its name.
			ApplicationUser userParam = ExtendedParameterUtils.getApplicationUserParam(_reqParams, field);				
			if (userParam != null)
			{
				_queryParams.put(field, userParam);
				valueParam = userParam.getKey();
			}
		}
		else if (clazz == Group.class)
		{
			Group groupParam = ExtendedParameterUtils.getGroupParam(_reqParams, field);
			if (groupParam != null)
			{
				List userList = new ArrayList();
				// Group members are listed by name and each one is looked up again through
				// UserManager to get its key, since worklog authors are stored by key.
				Iterator iterator = groupManager.getUsersInGroup(groupParam).iterator();
				while (iterator.hasNext())
				{
					User userParam = (User) iterator.next();
					if (userParam != null)
					{
						userList.add(userManager.getUserByName(userParam.getName()).getKey());
					}
				}
				_queryParams.put(field,groupParam);			
				addedExpr = new EntityExpr(field,EntityOperator.IN,userList);
			}
		}
		else
		{
			// An unsupported field class only logs a warning and returns null, so that element
			// does not filter the report.
			log.warn("Report Component Class ["+clazz.toString()+"] not yet supported ...");
		}
		
		// The EQUALS fallback applies only to the single-value branches; the list and group
		// branches have already set an IN condition.
		if (valueParam != null && addedExpr == null)
		{
			addedExpr = new EntityExpr(field,EntityOperator.EQUALS,valueParam);			
		}
		
		return addedExpr;
	}
	
	/**
	 * Get the PathProvider according to the parameters
	 * @param _wrd - Report definition
	 * @return PathProvider
	 */
	public IPathProvider getPathProvider(ReportDefinition _wrd)
	{
    // The provider gives each worklog a path with one GroupDataKey per report element, taken in
    // the iteration order of the report element map. That order therefore sets the nesting of
    // groups in the report.
    IPathProvider pathProvider = new APathProvider()
		{		         
          public GroupDataPath getGroupDataPath(IMappable _data) throws Exception
    		  {
	    			GroupDataPath groupDataPath = new GroupDataPath();
	    			// Only ExtendedWorklog objects can be placed; anything else throws an
	    			// exception with an empty message, which aborts the aggregation.
	    			if (_data.getObject() instanceof ExtendedWorklog)
	    			{
	    				ExtendedWorklog xWl = (ExtendedWorklog)_data.getObject();
	    				GroupDataKey groupDataKey = null;
	    				Map mapRE = _wrd.getReportElements();
	    				Iterator iter = mapRE.keySet().iterator();
	    				// The first element is taken before the loop, but it goes through the same
	    				// steps as the rest. An empty element map gives an empty path.
	    				if (iter.hasNext())
	    				{
	    					Object key = iter.next();
	    					ReportElement rc = (ReportElement) mapRE.get(key);
	    					Object value = rc.getFieldValue(xWl);
	    					groupDataKey = new GroupDataKey(rc,value);
	    					groupDataPath.add(groupDataKey);
	    					while(iter.hasNext())
							{								
								key = iter.next();
	    						rc = (ReportElement) mapRE.get(key);
								value = rc.getFieldValue(xWl);
			    				groupDataKey = new GroupDataKey(rc,value);
			    				groupDataPath.add(groupDataKey);								
							}
	    				}
	    				return groupDataPath;
	    			}
	    			else
	    			{
	    				throw new Exception("");
	    			}
    			}

          public String getPathDelimiter()
          {
            // Path segments are joined with "#", so grouping values that contain this character
            // may split into extra levels.
            return "#";
          }

   		    private Object getFieldValue(Object _object, String _field)
          throws Exception
          {
        		Object v = null;
        		Class c = _object.getClass();
        		Method m = c.getMethod("get"+WordUtils.capitalize(_field),null);
        
        		if (m != null)
        		{
        			v = m.invoke(_object,null);
        		}
        		
        		return v;
    		  }
		};
	
		return pathProvider;
	}
	
	/**
	 * Get the NameTranslator according to the parameters
	 * @param _wrd - Report definition
	 * @param _queryParams - Query parameters
	 * @return NameTranslator
	 */
	protected INameTranslator getNameTranslator(ReportDefinition _wrd, Map _queryParams)
	{
    // A new translator is built on each call, with the current report definition and query
    // parameters, so names reflect the options that getFilteredWorkLogs recorded.
    return new WorkloadNameTranslator(projectManager, issueManager, userManager, subTaskManager, constantsManager, soyTemplateRendererProvider, worklogTypeManager, _wrd, _queryParams);
	}
	
	/**
	 * Configure data aggregation for the report elements
	 * @param _wrd - Report definition
	 * @param _grpData - Group data object
	 * @param _queryParams - Query parameters
	 */
	public void configureAgregation(ReportDefinition _wrd, AGroupData _grpData, Map _queryParams) throws Exception
	{
		// The provider and translator are set on the group data here, before performAgregation
		// adds any rows to it.
		IPathProvider pathProvider = getPathProvider(_wrd);			
		INameTranslator nameTranslator =  getNameTranslator(_wrd, _queryParams);
		_grpData.setPathProvider(pathProvider);
		_grpData.setNameTranslator(nameTranslator);
	}

  /* (non-Javadoc)
	 * @see fr.garbelia.myaatm.report.workload.WorkloadHelper#performAgregation(fr.garbelia.jira.report.core.AGroupData, java.util.List)
	 */
	public void performAgregation(AGroupData _grpData, List richWorklogs) throws Exception
	{
    // The permission context lives for one call only, so denied projects and issues are remembered
    // across the worklogs of this run but not between runs.
    Map<String, Object> context = initShowWorklogPermissionContext();

    Iterator iter = richWorklogs.iterator();
		while (iter.hasNext())
		{
			final GenericValue worklogAction = (GenericValue) iter.next();
			// Each row is converted to an ExtendedWorklog before the check, because the permission
			// check needs its issue and project.
			final ExtendedWorklog xWL = worklogService.convertToExtendedWorklog(worklogAction);
      if(hasShowWorklogPermission(context, xWL))
      {
  			// The wrapper keys each row by worklog id, so the group data can tell worklogs apart
  			// by id.
  			AMappable m = new AMappable(xWL) {
  					public Object getKey()
  					{
  						return ((ExtendedWorklog)object).getId();
  					}	
  			};
  			_grpData.addData(m);					
      }
		}
	}

  /**
   * Holds the viewer taken from the authentication context, not the _user passed to the query
   * methods, together with empty lists of denied projects and issues that hasShowWorklogPermission
   * fills.
   */
  private Map<String, Object> initShowWorklogPermissionContext()
  {
    Map<String, Object> context = new HashMap<String, Object>();
    context.put("remoteUser",ComponentAccessor.getComponent(JiraAuthenticationContext.class).getUser());
    context.put("projects", new ArrayList<Project>());
    context.put("issues", new ArrayList<Issue>());
    return context;
  }

  /**
   * Checks, in order, browse project, browse issue, and the plugin's browse-worklogs permission,
   * stopping at the first refusal. A refusal adds the project or issue to the context lists, so
   * later worklogs there are rejected without another lookup.
   */
  private boolean hasShowWorklogPermission(Map<String, Object> context, final ExtendedWorklog xWL)
  {
    boolean hasShowWorklogPermission = false;
    List<Project> forbiddenProjects = (List<Project>)context.get("projects");
    List<Issue> forbiddenIssues = (List<Issue>)context.get("issues");
    ApplicationUser remoteUser = (ApplicationUser)context.get("remoteUser");
    if(!forbiddenProjects.contains(xWL.getIssue().getProjectObject()) && !forbiddenIssues.contains(xWL.getIssue()))
    {
      // Check project permissions
      boolean hasBrowseProjectPermissions = permissionManager.hasPermission(Permissions.BROWSE, xWL.getIssue().getProjectObject(), remoteUser);
      if (hasBrowseProjectPermissions)
      {
        // Check issue permissions
        boolean hasBrowseIssuePermissions = permissionManager.hasPermission(Permissions.BROWSE, xWL.getIssue(), remoteUser);
        if (hasBrowseIssuePermissions)
        {
          // Check MyAATM permissions
          boolean hasBrowseWorklogPermissions = true;
          // The plugin permission is checked only when this application option is on; otherwise
          // browsing the issue is enough.
          if(ComponentAccessor.getApplicationProperties().getOption("jira.option.BROWSE_WORKLOG.permission.enabled"))
          {
            // Jira has the permission option enabled, so we have to check it
            hasBrowseWorklogPermissions = pluginPermissionManager.hasPermission(CustomPermission.BROWSE_WORKLOGS, xWL.getIssue().getProjectObject(), remoteUser);
          }
          // If Worklog permission is ok, return true, else add project to forbidden projects
          if (hasBrowseWorklogPermissions)
          {
            hasShowWorklogPermission = true;
          }
          else
          {
            // A worklog permission refusal applies to the whole project, so every later worklog in
            // that project is skipped at once.
            forbiddenProjects.add(xWL.getIssue().getProjectObject());
          }
        }
        else
        {
          //  Current user doesn't have permission to browse the issue.
          forbiddenIssues.add(xWL.getIssue());
        }
      }
      else
      {
        //  Current user doesn't have permission to browse the project.
        forbiddenProjects.add(xWL.getIssue().getProjectObject());
      }
    }
    // Allowed projects and issues are not cached, so every permitted worklog repeats all of the
    // checks.
    return hasShowWorklogPermission;
  }
}
