package fr.garbelia.myaatm.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ofbiz.GenericValueUtils;
import com.atlassian.jira.web.action.util.CalendarLanguageUtil;
import com.atlassian.jira.web.action.util.CalendarResourceIncluder;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogServiceImpl;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.util.Log;
import org.ofbiz.core.entity.DelegatorInterface;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

/**
 * Helper methods around worklogs
 *
 **/
public class WorklogHelper {
	/** Logger for the class */
	protected static final Logger log = Logger.getLogger(WorklogHelper.class);

	/** WorklogActions Constants */
	private static final String USER_DEFAULT_WORKLOG_TYPE = "defaultWorklogType";
	public static final String ADJUST_ESTIMATE_AUTO = "auto";
	public static final String ADJUST_ESTIMATE_NEW = "new";
	public static final String ADJUST_ESTIMATE_MANUAL = "manual";	
	public static final String ADJUST_ESTIMATE_LEAVE = "leave";	

	/** Fields */
	protected ApplicationProperties applicationProperties;
	protected ExtendedWorklogServiceImpl extendedWorklogService;
	protected IssueManager issueManager;
	protected WorklogManager worklogManager;
	protected OfBizDelegator ofBizDelegator;
	protected PageBuilderService pageBuilderService;
	private MinyaaWorklogService minyaaWorklogService;

	/**
	 * Creates a new WorklogHelper object.
	 *
	 * @param _issueManager issueManager
	 * @param _applicationProperties applicationProperties
	 * @param _ofBizDelegator ofBizDelegator
	 * @param _extendedWorklogService extendedWorklogService
	 * @param _pageBuilderService pageBuilderService
	 * @param _minyaaWorklogService minyaaWorklogService 
	 * @param _worklogManager worklogManager
	 */
	public WorklogHelper(IssueManager _issueManager, ApplicationProperties _applicationProperties,
			OfBizDelegator _ofBizDelegator, ExtendedWorklogServiceImpl _extendedWorklogService,
			PageBuilderService _pageBuilderService, MinyaaWorklogService _minyaaWorklogService,
			WorklogManager _worklogManager) {
		issueManager = _issueManager;
		applicationProperties = _applicationProperties;
		extendedWorklogService = _extendedWorklogService;
		ofBizDelegator = _ofBizDelegator;
		pageBuilderService = _pageBuilderService;
		minyaaWorklogService = _minyaaWorklogService;
		worklogManager = _worklogManager;
	}

	/**
	 * This method is a wrapper for getWorklogActions(null, ...)
	 *
	 * @param _startDate startDate
	 * @param _endDate endDate
	 * @param _addedExprs addedExprs
	 * @param _orderingFields orderingFields
	 *
	 * @return WorklogActions on Issues
	 *
	 * @throws Exception on error
	 */
	public List<GenericValue> getWorklogActions(Timestamp _startDate, Timestamp _endDate, Collection _addedExprs,
			List _orderingFields) throws Exception {
		return getWorklogActions(null, _startDate, _endDate, _addedExprs, _orderingFields);
	}

	/**
	 * Returns WorklogActions on Issues
	 *
	 * @param _user The user
	 * @param _startDate startDate
	 * @param _endDate endDate
	 * @param _addedExprs addedExprs
	 * @param _orderingFields orderingFields
	 *
	 * @return worklogActions
	 *
	 * @throws Exception on error
	 */
	public List<GenericValue> getWorklogActions(ApplicationUser _user, Timestamp _startDate, Timestamp _endDate,
			Collection _addedExprs, List _orderingFields) throws Exception {
		DelegatorInterface delegatorInterface = ofBizDelegator.getDelegatorInterface();
		List filteringExprs = new ArrayList();
		List orderingFields = new ArrayList();
		List<GenericValue> worklogActions = null;

		// This is looked up before the expressions are merged. _addedExprs must not be null, since
		// it is iterated here and copied below.
		EntityExpr categoryExpr = getCategoryExpr(_addedExprs);
		boolean hasCategoryExpr = (categoryExpr != null);

		// Both bounds are inclusive and apply to the worklog start date. A null bound leaves that
		// side open.
		if (_startDate != null) {
			filteringExprs.add(
				new EntityExpr("startdate", EntityOperator.GREATER_THAN_EQUAL_TO, _startDate));
		}

		if (_endDate != null) {
			filteringExprs.add(new EntityExpr("startdate", EntityOperator.LESS_THAN_EQUAL_TO, _endDate));
		}

		filteringExprs.addAll(_addedExprs);

		if (_orderingFields != null) {
			orderingFields.addAll(_orderingFields);
		}

		// The issue ordering is added after the caller's fields, so those fields take precedence
		// and issue only breaks ties.
		orderingFields.addAll(UtilMisc.toList("issue DESC"));

		// Only a categoryId expression switches the query to the category view. In that view, only
		// project-category associations are kept.
		if (hasCategoryExpr) {
			EntityExpr associationTypeExpr = new EntityExpr("associationType", EntityOperator.EQUALS,
					"ProjectCategory");
			filteringExprs.add(associationTypeExpr);
			filteringExprs.add(categoryExpr);
			worklogActions = delegatorInterface.findByAnd("ViewExtendedWorklogAction", filteringExprs,
					orderingFields);
		} else {
			filteringExprs.remove(categoryExpr);
			worklogActions = delegatorInterface.findByAnd("ViewNonCategorisedExtendedWorklogAction",
					filteringExprs, orderingFields);
		}

		return worklogActions;
	}
	
	/**
	 * Returns the first expression on "categoryId" among the added expressions
	 *
	 * @param _addedExprs addedExprs
	 *
	 * @return the category expression, or null if there is none
	 */
	protected EntityExpr getCategoryExpr(Collection _addedExprs) {
		EntityExpr categoryExpr = null;
		Iterator itExpr = _addedExprs.iterator();

		// Stops at the first match, so any later categoryId expressions are ignored here.
		while (itExpr.hasNext() && (categoryExpr == null)) {
			EntityExpr expr = (EntityExpr) itExpr.next();

			if (expr.getLhs().equals("categoryId")) {
				categoryExpr = expr;
			}
		}

		return categoryExpr;
	}

	/**
	 * Returns true if a calendarLanguageUtil exists for the language else return false (In such appliance, the Calendar is then
	 * inaccessible)
	 *
	 * @return Boolean defining if a calendarLanguageUtil exists for the language
	 */
	public Boolean isHasCalendarTranslation() {
		// The check uses the language part of the current user's locale only, without the country.
		CalendarLanguageUtil calLangUtil = ComponentAccessor.getComponent(CalendarLanguageUtil.class);
		String language = ComponentAccessor.getJiraAuthenticationContext().getLocale()
				.getLanguage();

		return calLangUtil.hasTranslationForLanguage(language);
	}

	/**
	 * Returns CalendarResourceIncluder
	 *
	 * @return CalendarResourceIncluder
	 */
	public CalendarResourceIncluder getCalendarIncluder() {
		return new CalendarResourceIncluder();
	}

	/**
	 * Specify Ajax UserGoupsPicker Required Resources
	 */
	public void specifyAjaxUserGoupsPickerRequiredResources() {
		RequiredResources resources = pageBuilderService.assembler().resources();
		resources.requireWebResource("jira.webresources:browser-detect");
		resources.requireWebResource("jira.webresources:yui");
		resources.requireWebResource("jira.webresources:yui-autocomplete");
		resources.requireWebResource("jira.webresources:jira-fields");
		resources.requireWebResource("fr.garbelia.minyaa.jira-plugin-minyaa-time:myaatm-worklog");
		Log.error("ATTENTION : Code Migration is required here", new Exception());
	}

	/**
	 * Returns ajaxLimit value
	 *
	 * @return ajaxLimit value
	 */
	public String getAjaxLimit() {
		// The value is read as a String. Callers must parse it themselves.
		return applicationProperties.getDefaultBackedString("jira.ajax.autocomplete.limit");
	}

	/**
	 * Returns True if the remoteUser has the permission to create a worklog for another user in the project
	 *
	 * @param _project The project
	 * @param _remoteUser The remoteUser
	 *
	 * @return True if the remoteUser has permission to create an worklog for another user in the project
	 *
	 * @throws Exception on error
	 */
	public boolean isHasPermissionToCreateForTeam(Project _project, ApplicationUser _remoteUser)
		throws Exception {
		// The permission check runs in a service context built for the remote user.
		return extendedWorklogService.hasPermissionToCreateForTeam(
			new JiraServiceContextImpl(_remoteUser), _project);
	}

	/**
	 * Returns an Issue from its Key
	 *
	 * @param key the Issue key
	 * @param _user The remoteUser
	 *
	 * @return an Issue
	 * @throws Exception 
	 */
	public Issue getIssueObject(String key, ApplicationUser _user) throws Exception {
		Issue issue = issueManager.getIssueObject(key);
		
		if (issue == null) {
			// Fails with an unchecked exception instead of returning null, so callers never get a
			// null Issue.
			throw new RuntimeException("No issue with key '" + key + "'");
		}

		return issue;
	}

	/**
	 * return list of Issues the user has worked on
	 *
	 * @param _user user , if null consider all users
	 * @param _issues list of issues
	 *
	 * @return list of issues
	 * @throws Exception 
	 */
	public List getWorkedIssues(ApplicationUser _user, List _issues) throws Exception {
		List workedIssues = new ArrayList();

		// With no user and no issues there is nothing to filter on, so an empty list is returned
		// and no query runs.
		if ((_user != null) || ((_issues != null) && !_issues.isEmpty())) {
			if ((_user != null) && ((_issues == null) || _issues.isEmpty())) {
				log.debug("Searching for Worked Issues for User " + _user.getDisplayName());
			} else if ((_user == null) && (_issues != null) && !_issues.isEmpty()) {
				log.debug("Searching for Worked Issues for any User among listed ("
					+ _issues.size() + " issues)");
			} else {
				log.debug("Searching for Worked Issues for User "
					+ _user.getDisplayName() + " (" + _issues.size() + " issues)");
			}

			// No start date is passed, so worklogs of any age count.
			List worklogsOnIssues = getGvWorklogsOnIssues(_user, null, _issues);

			GenericValue gvWorklog;
			IssueWorklog iWl;
			Long issueId = null;
			Iterator iter = worklogsOnIssues.iterator();

			while (iter.hasNext()) {
				gvWorklog = (GenericValue) iter.next();

				// Worklogs are ordered by issue, so only the first one of each issue is kept
				if ((issueId != null) && issueId.equals(gvWorklog.getLong("issue"))) {
					continue;
				} else {
					iWl = extendedWorklogService.convertToIssueWorklog(gvWorklog);
					workedIssues.add(iWl.getIssue());
					issueId = gvWorklog.getLong("issue");
				}
			}
		}

		return workedIssues;
	}

	/**
	 * Returns GenericValues (Worklogs) for User on Issues
	 *
	 * @param _user The user. Set to null to include all users
	 * @param _after Start date. Set to null for no lower limit
	 * @param _issues Issues
	 * @return List of GvWorklogs
	 * @throws Exception 
	 */
	protected List getGvWorklogsOnIssues(ApplicationUser _user, Date _after, List _issues)
		throws Exception {
		DelegatorInterface delegatorInterface = ofBizDelegator.getDelegatorInterface();
		List worklogActions = null;
		List filteringExprs = new ArrayList();
		List orderingFields = new ArrayList();
		EntityExpr userExpr;
		EntityExpr createdAfterExpr;
		EntityExpr onIssueExpr;

		try {
			if (_user != null) {
				// Matches on the user key, not on the display name.
				userExpr = new EntityExpr("author", EntityOperator.EQUALS, _user.getKey());
				filteringExprs.add(userExpr);
			}

			// The Date is converted to a Timestamp for the comparison. The bound is inclusive.
			if (_after != null) {
				createdAfterExpr = new EntityExpr("startdate",
					EntityOperator.GREATER_THAN_EQUAL_TO, new Timestamp(_after.getTime()));
				filteringExprs.add(createdAfterExpr);
			}

			if ((_issues != null) && !_issues.isEmpty()) {
				// Only the first element is checked, so the whole list must be either all
				// GenericValues or all Issues.
				if (_issues.get(0) instanceof GenericValue) {
					onIssueExpr = new EntityExpr("issue", EntityOperator.IN,
							GenericValueUtils.transformToLongIdsList(_issues));
				} else {
					onIssueExpr = new EntityExpr("issue", EntityOperator.IN, transformIssuesToLongIdsList(_issues));
				}

				filteringExprs.add(onIssueExpr);
			}

			// The issue-first ordering is required. getWorkedIssues and getWorklogsOnIssues group
			// rows by checking consecutive issue ids, so changing it would split one issue into
			// several entries.
			orderingFields.addAll(UtilMisc.toList("issue DESC", "startdate DESC"));
			worklogActions = delegatorInterface.findByAnd("ViewWorklogAction", filteringExprs,
					orderingFields);
		} catch (Exception e) {
			e.printStackTrace();

			// The same exception is rethrown after printing, so callers still see the failure.
			throw e;
		}

		return worklogActions;
	}

	/**
	 * Returns the ids of the given Issues as a List
	 *
	 * @param _issues Issues
	 *
	 * @return List of Issue ids
	 */
	public List transformIssuesToLongIdsList(Collection _issues) {
		// The returned list is backed by the array and has a fixed size.
		return Arrays.asList(transformIssuesToLongIds(_issues));
	}

	/**
	 * Returns the ids of the given Issues
	 *
	 * @param _issues Issues
	 *
	 * @return Array of Issue ids, or null if _issues is null
	 */
	public Long[] transformIssuesToLongIds(Collection _issues) {
		if (_issues != null) {
			// The array keeps the collection's iteration order, and every element must be an
			// Issue. An empty collection gives an empty array.
			Long[] ids = new Long[_issues.size()];
			int i = 0;
			Issue issue;

			for (Iterator iterator = _issues.iterator(); iterator.hasNext();) {
				issue = (Issue) iterator.next();
				ids[i] = issue.getId();
				i++;
			}

			return ids;
		} else {
			return null;
		}
	}

	/**
	 * Returns Worklogs on Issues for User Since a historic Start date
	 *
	 * @param _user The user
	 * @param _worklogHistory Number of seconds Ago
	 * @param _issues Issues
	 * @return Map of IssueWorklogs
	 * @throws Exception 
	 */
	public Map<Issue, List<IssueWorklog>> getWorklogsOnIssues(ApplicationUser _user, Long _worklogHistory,
		List _issues) throws Exception {
		long nowTime = RelativeDatetools.getNow().getTime();
		// _worklogHistory is in seconds and must not be null, because it is unboxed. For example,
		// 3600 gives a date one hour before now, and 86400 gives one day before now.
		Date afterDate = new Date(nowTime - (_worklogHistory * 1000L));

		return getWorklogsOnIssues(_user, afterDate, _issues);
	}

	/**
	 * Returns Worklogs on Issues for User Since a Date
	 *
	 * @param _user user
	 * @param _after Start date
	 * @param _issues Issues
	 * @return Map of IssueWorklogs
	 * @throws Exception 
	 */
	protected Map<Issue, List<IssueWorklog>> getWorklogsOnIssues(ApplicationUser _user, Date _after, List _issues)
		throws Exception {
		if (_user == null) {
			log.debug("Getting Worklog For any User on Issues");
		} else {
			log.debug("Getting Worklog For User " + _user.getDisplayName() + " on Issues");
		}

		HashMap<Issue, List<IssueWorklog>> workedIssues = new HashMap<Issue, List<IssueWorklog>>();
		List worklogsOnIssues = getGvWorklogsOnIssues(_user, _after, _issues);
		GenericValue gvWorklog;
		IssueWorklog iWl;

		Iterator iter = worklogsOnIssues.iterator();

		// The rows are grouped per issue in one pass. At any time, iWl holds a converted row that
		// has not yet been added to a list.
		if (iter.hasNext()) {
			List worklogsOnIssue = null;
			Issue issue = null;
			gvWorklog = (GenericValue) iter.next();
			iWl = extendedWorklogService.convertToIssueWorklog(gvWorklog);

			while (iter.hasNext()) {
				worklogsOnIssue = new ArrayList();
				issue = iWl.getIssue();

				// Adds the pending row, then reads ahead. The loop stops when the next row belongs
				// to another issue or when no rows are left. In both cases the row just read is
				// left pending.
				do {
					worklogsOnIssue.add(iWl);
					gvWorklog = (GenericValue) iter.next();
					iWl = extendedWorklogService.convertToIssueWorklog(gvWorklog);
				} while (iter.hasNext() && issue.getId().equals(gvWorklog.getLong("issue")));

				// Each group is stored once. A later group for the same Issue would replace it,
				// which the issue ordering prevents.
				workedIssues.put(issue, worklogsOnIssue);
			}

			// The last pending row is placed here. It joins the current list if it belongs to the
			// same issue. It starts a new list if it belongs to another issue, or if there was
			// only one row and no group was built.
			if ((issue == null) || !issue.getId().equals(gvWorklog.getLong("issue"))) {
				worklogsOnIssue = new ArrayList();
				issue = iWl.getIssue();
				workedIssues.put(issue, worklogsOnIssue);
			}

			worklogsOnIssue.add(iWl);
		}

		return workedIssues;
	}

	/**
	 * Return an IssueWorklog object of the worklog in param
	 *
	 * @param key the key
	 * @param _worklogId the worklog to edit
	 * @param _remoteUser The remoteUser
	 *
	 * @return the IssueWorklog of the worklog
	 *
	 * @throws Exception on error
	 */
	public IssueWorklog getWorklog(String key, Long _worklogId, ApplicationUser _remoteUser) throws Exception {
		// The key argument is not used for the lookup; only the worklog id is.
		Worklog worklog = worklogManager.getById(_worklogId);
		return minyaaWorklogService.getIssueWorklog(worklog);
		
	}
}
