/*
 * Serves worklog REST operations for the logged-in user. It finds issues, reads the worklogs that
 * user may see, wraps each one as an IssueWorklog through MinyaaWorklogService and turns the
 * result into JSON beans with WorklogBeanFactory. A gadget's portlet preferences become a
 * WorklogQueryBean, which decides how worked issues are found (a saved filter search or the worker
 * manager's current list), how far back worklogs reach and how issues and worklogs are sorted.
 * Create, update, increase and delete run through action objects from WorklogActionForRESTFactory,
 * and the changed worklog is re-read from that action. When the expand list holds "issuesDetails",
 * results are rebuilt as a full WorkedIssuesBean instead of plain worklog beans.
 */
package fr.garbelia.myaatm.rest.issue.worklog;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comparator.IssueKeyComparator;
import com.atlassian.jira.issue.comparator.IssueStatusComparator;
import com.atlassian.jira.issue.comparator.IssueTypeComparator;
import com.atlassian.jira.issue.comparator.PriorityComparator;
import com.atlassian.jira.issue.comparator.ResolutionComparator;
import com.atlassian.jira.issue.fields.rest.IssueFinder;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.portal.PortletConfiguration;
import com.atlassian.jira.portal.PortletConfigurationManager;
import com.atlassian.jira.rest.v2.issue.RESTException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.EmailFormatter;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.bean.PagerFilter;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogComparators;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.json.WorklogBeanFactory;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogJsonBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogQueryBean;
import fr.garbelia.myaatm.rest.logwork.LogWorkGadgetRessource;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedCreateWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedDeleteWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedUpdateWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;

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
 * Abstract base that holds the services shared by the worklog resources; the constructor sets
 * every field once.
 */
@SuppressWarnings({ "deprecation" })
public abstract class AbstractIssueWorklogResource extends AbstractResource {

	public static final String ISSUE_ID = "issueId";
	public static final String WORKLOG_ID = "worklogId";
	public static final String EXPAND = "expand";
	public static final String GADGET_ID = "gadgetId";

	// Shared stateless comparators; KEY_COMPARATOR breaks ties in getWorkedIssuesBean, and
	// TYPE_COMPARATOR and PRIORITY_COMPARATOR back the sort choices in getWorkedIssuesComparator.
	private static final IssueKeyComparator KEY_COMPARATOR = new IssueKeyComparator();
	private static final IssueTypeComparator TYPE_COMPARATOR = new IssueTypeComparator();
	private static final IssueStatusComparator STATUS_COMPARATOR = new IssueStatusComparator();
	private static final PriorityComparator PRIORITY_COMPARATOR = new PriorityComparator();
	private static final ResolutionComparator RESOLUTION_COMPARATOR = new ResolutionComparator();

	// Raw-typed public comparator picked when sorting worked issues by "issueStatus".
	public static final Comparator ISSUE_STATUS_COMPARATOR = new IssueStatusComparator();

	// The logger is bound to IssueWorklogResource, so messages from every subclass are logged
	// under that class name.
	protected static final Logger log = Logger.getLogger(IssueWorklogResource.class);

	protected ExtendedWorklogService worklogService;
	protected UserManager userManager;
	protected JiraAuthenticationContext authenticationContext;
	protected I18nHelper i18n;
	protected TimeTrackingConfiguration timeTrackingConfiguration;
	protected JiraBaseUrls jiraBaseUrls;
	protected EmailFormatter emailFormatter;
	protected WorklogBeanFactory worklogBeanFactory;
	protected WorklogHelper worklogHelper;
	protected DateUtilsHelper dateUtilsHelper;
	protected SearchRequestService searchRequestService;
	protected SearchService searchService;
	protected WorkerManager workerManager;
	protected final IssueFinder issueFinder;
	protected final PortletConfigurationManager portletConfigurationManager;
	protected MinyaaWorklogService minyaaWorklogService;
	protected DateTimeFormatter dateTimeFormatter;
	protected WorklogActionForRESTFactory worklogActionForRESTFactory;

	// The last factory parameter is stored as worklogActionForRESTFactory and serves the create,
	// update, increase and delete actions alike, not only creation.
	public AbstractIssueWorklogResource(ResourcesHelper _resourcesHelper, ExtendedWorklogService worklogService,
			JiraAuthenticationContext authenticationContext, UserManager userManager, I18nHelper i18n,
			TimeTrackingConfiguration timeTrackingConfiguration, JiraBaseUrls jiraBaseUrls, EmailFormatter emailFormatter,
			IssueFinder _issueFinder, WorklogBeanFactory _worklogBeanFactory, WorklogHelper _worklogHelper,
			DateUtilsHelper _dateUtilsHelper, SearchRequestService _searchRequestService, SearchService _searchService,
			WorkerManager _workerManager, MinyaaWorklogService _minyaaWorklogService, DateTimeFormatter _dateTimeFormatter,
			WorklogActionForRESTFactory _extendedCreateWorklogForRESTFactory,
			PortletConfigurationManager portletConfigurationManager) {
		super(_resourcesHelper);
		this.worklogService = worklogService;
		this.authenticationContext = authenticationContext;
		this.userManager = userManager;
		this.i18n = i18n;
		this.timeTrackingConfiguration = timeTrackingConfiguration;
		this.jiraBaseUrls = jiraBaseUrls;
		this.emailFormatter = emailFormatter;
		this.worklogHelper = _worklogHelper;
		this.issueFinder = _issueFinder;
		this.portletConfigurationManager = portletConfigurationManager;
		this.dateUtilsHelper = _dateUtilsHelper;
		this.searchRequestService = _searchRequestService;
		this.searchService = _searchService;
		this.workerManager = _workerManager;
		this.minyaaWorklogService = _minyaaWorklogService;
		this.worklogBeanFactory = _worklogBeanFactory;
		this.dateTimeFormatter = _dateTimeFormatter;
		this.worklogActionForRESTFactory = _extendedCreateWorklogForRESTFactory;
	}

	// Accepts either a numeric id or an issue key; the finder fills the error collection when the
	// issue is missing or not viewable, and a null result is turned into a RESTException carrying
	// those errors. A found issue is cast to MutableIssue, so the finder must return that type.
	public MutableIssue getIssueObject(String issueIdOrKey) throws NotFoundWebException {
		ErrorCollection errors = new SimpleErrorCollection();
		MutableIssue issue = (MutableIssue) issueFinder.findIssue(issueIdOrKey, errors);

		if (issue == null) {
			// The issue was not found or errors occurred accessing that issue.
			throw new RESTException(com.atlassian.jira.rest.api.util.ErrorCollection.of(errors));
		} else {
			return issue;
		}
	}

	// Returns a WorkedIssuesBean for this single issue when "issuesDetails" is expanded; otherwise
	// it returns an Iterable of WorklogJsonBean. With no visible worklogs the list is empty, and
	// either bean is still built from it.
	public Object getIssueWorklogsBean(Issue _issue, BeanFactoryContext _beanCtxt) {
		Object bean = null;
		List<IssueWorklog> issueWorklogs = new ArrayList<IssueWorklog>();

		// Building the context from the logged-in user restricts the worklogs to those this user
		// is allowed to see.
		JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(UserCompatibilityHelper
				.getLoggedInApplicationUser());
		List<Worklog> worklogs = worklogService.getByIssueVisibleToUser(serviceContext, _issue);
		if (!worklogs.isEmpty()) {
			for (Worklog worklog : worklogs) {
				IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);
				issueWorklogs.add(issueWorklog);
			}
		}

		// The context's expand collection must be non-null, since contains is called on it
		// directly.
		if (_beanCtxt.getExpand().contains("issuesDetails")) {
			// A one-entry map lets the same factory method used for gadget views render the single
			// issue with its worklogs.
			Map<Issue, List<IssueWorklog>> worklogsOnIssues = new HashMap<Issue, List<IssueWorklog>>();
			worklogsOnIssues.put(_issue, issueWorklogs);
			WorkedIssuesBean workedIssuesBean = worklogBeanFactory.createWorkedIssuesBean(worklogsOnIssues,
					UserCompatibilityHelper.getLoggedInApplicationUser(), _beanCtxt);
			bean = workedIssuesBean;
		} else {
			Iterable<WorklogJsonBean> worklogJsonBeans = worklogBeanFactory.createWorklogBeans(issueWorklogs,
					UserCompatibilityHelper.getLoggedInApplicationUser(), _beanCtxt);
			bean = worklogJsonBeans;
		}
		return bean;
	}

	// Builds the query settings for a gadget. A null id, or an id with no portlet configuration,
	// gives the fixed defaults below; otherwise every value comes from the portlet's user
	// preferences.
	public WorklogQueryBean getWorklogQueryBean(Long _portletConfigId) {
		WorklogQueryBean worklogQueryBean = new WorklogQueryBean();
		SimpleErrorCollection errors = new SimpleErrorCollection();
		PortletConfiguration portletConfiguration = null;
		if (_portletConfigId != null) {
			portletConfiguration = portletConfigurationManager.getByPortletId(_portletConfigId);
		}
		if (portletConfiguration != null) {
			worklogQueryBean.setRetentionMode(portletConfiguration.getUserPrefs().get("retentionMode"));
			worklogQueryBean.setWorklogHistory(portletConfiguration.getUserPrefs().get("worklogHistory"));
			worklogQueryBean.setRetentionTime(portletConfiguration.getUserPrefs().get("retentionTime"));
			worklogQueryBean.setSortBy(portletConfiguration.getUserPrefs().get("sortBy"));
			// Boolean.valueOf on the preference string yields true only for "true" in any case; a
			// missing preference gives false, so the sort becomes descending.
			worklogQueryBean.setAscOrder(Boolean.valueOf(portletConfiguration.getUserPrefs().get("ascendingSort")));
			worklogQueryBean.setAscWorklogOrder(Boolean.valueOf(portletConfiguration.getUserPrefs().get(
					"ascendingWorklogSort")));

			// Only the "onRequest" mode reads a filter id and a row limit. In other modes filterId
			// stays unset, so getSearchRequestAndValidate returns null and the provider falls back
			// to the worker manager's list.
			if (worklogQueryBean.getRetentionMode().equals("onRequest")) {
				worklogQueryBean.setFilterId(portletConfiguration.getUserPrefs().get("filterId"));
				String numberToShow = portletConfiguration.getUserPrefs().get("num");
				// The validated count becomes maxRowCount, which caps the filter search through
				// the PagerFilter.
				int validatedNumberToShow = LogWorkGadgetRessource.validateNumberToShow("num", numberToShow, errors);
				worklogQueryBean.setMaxRowCount(validatedNumberToShow);
			}
		} else {
			// Defaults: retention by worklog, one day of worklog history, ten days of retention,
			// issues sorted by key ascending, and worklogs newest first.
			worklogQueryBean.setRetentionMode("onWorklog");
			worklogQueryBean.setWorklogHistory("1d");
			worklogQueryBean.setRetentionTime("10d");
			worklogQueryBean.setSortBy("issueKey");
			worklogQueryBean.setAscOrder(Boolean.TRUE);
			worklogQueryBean.setAscWorklogOrder(Boolean.FALSE);
		}
		return worklogQueryBean;
	}

	// Resolves a saved filter for the current user. Every problem is recorded under the "filterId"
	// key. A blank id or an unknown filter returns null, but a filter whose query fails validation
	// is still returned, with one error added for each validation message.
	protected SearchRequest getSearchRequestAndValidate(final String filterId, final SimpleErrorCollection errors) {
		final ApplicationUser user = authenticationContext.getUser();
		final I18nHelper i18nHelper = I18nBeanHelper.getI18nHelper();

		SearchRequest searchRequest = null;
		JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(user);
		if (StringUtils.isBlank(filterId)) {
			errors.addError("filterId", "gadget.common.no.filter.id");
		} else {
			// Gadget filter ids may carry a "filter-" prefix, so "filter-10010" is looked up as
			// 10010.
			searchRequest = searchRequestService.getFilter(serviceContext, stripFilterPrefix(filterId, "filter-"));
			if (searchRequest == null) {
				errors.addError("filterId", i18nHelper.getText("gadget.common.invalid.filter.id", filterId));
			} else {
				final MessageSet messageSet = searchService.validateQuery(UserCompatibilityHelper.toUser(user),
						searchRequest.getQuery());
				if (messageSet.hasAnyErrors()) {
					for (final String errorMessage : messageSet.getErrorMessages()) {
						errors.addError("filterId",
								i18nHelper.getText("gadget.common.invalid.filter.validationfailed", filterId, errorMessage));
					}
				}
			}
		}
		return searchRequest;
	}

	// Example: ("filter-42", "filter-") takes the substring after the 7-character prefix, "42",
	// and returns 42; "42" alone also returns 42. A non-numeric remainder throws
	// NumberFormatException.
	Long stripFilterPrefix(String filterId, String prefix) {
		if (filterId.startsWith(prefix)) {
			String numPart = filterId.substring(prefix.length());
			return Long.valueOf(numPart);
		}
		return Long.valueOf(filterId);
	}

	// The returned provider does no work until getWorkedIssues is called; it then resolves the
	// filter and searches as the user passed in at that moment.
	public WorkedIssueProvider getWorkedIssueProvider(Long _gadgetId, final WorklogQueryBean _worklogQueryBean) {
		WorkedIssueProvider workedIssueProvider = new WorkedIssueProvider() {
			@Override
			public List<Issue> getWorkedIssues(ApplicationUser remoteUser) {
				SimpleErrorCollection errors = new SimpleErrorCollection();
				List<Issue> workedIssues = null;
				// The page size is taken from the query bean's maxRowCount, which only the
				// "onRequest" settings set.
				PagerFilter pagerFilter = new PagerFilter(_worklogQueryBean.getMaxRowCount());

				SearchRequest searchRequest = getSearchRequestAndValidate(_worklogQueryBean.getFilterId(), errors);

				// Without a usable filter, the worked issues come from the worker manager's
				// current working list for the user.
				if (searchRequest != null) {
					log.info("Searching for Worked issues depending on Filter [" + _worklogQueryBean.getFilterId() + "]...");
					try {
						IssueSearchResults results = SearchServiceProxy
								.search(searchRequest.getQuery(), remoteUser, pagerFilter);
						workedIssues = results.getIssues();
					} catch (SearchException e) {
						throw new RuntimeException(e);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					log.info("Searching for Worked issues depending on Worklogs ...");
					workedIssues = workerManager.getCurrentWorkingList(remoteUser);
				}
				return workedIssues;
			}
		};
		return workedIssueProvider;
	}

	// Maps the sort preference to a comparator: "issueKey", "issuePriority", "issueStatus" and
	// "issueType" pick their comparators, and null or any other value sorts by type. Example:
	// ("issuePriority", false) returns PRIORITY_COMPARATOR wrapped in a ReverseComparator.
	protected Comparator getWorkedIssuesComparator(String _sortBy, boolean _ascendingSort) {
		Comparator usedComparator = null;
		Object o;
		if (_sortBy == null) {
			o = TYPE_COMPARATOR;
		} else if (_sortBy.equals("issueKey")) {
			o = IssueKeyComparator.COMPARATOR;
		} else if (_sortBy.equals("issuePriority")) {
			o = PRIORITY_COMPARATOR;
		} else if (_sortBy.equals("issueStatus")) {
			o = ISSUE_STATUS_COMPARATOR;
		} else if (_sortBy.equals("issueType")) {
			o = TYPE_COMPARATOR;
		} else
			o = TYPE_COMPARATOR;

		if (!_ascendingSort)
			o = new ReverseComparator((Comparator) o);

		return (Comparator) o;
	}

	// A non-numeric id becomes a NotFoundWebException with a localized message. When the worklog
	// cannot be wrapped as an IssueWorklog, the result is null.
	public WorklogJsonBean getWorklogBean(String _worklogId,
			JiraServiceContextImpl _serviceContext, BeanFactoryContext _beanCtxt) {

		WorklogJsonBean worklogJsonBean = null;
		try {
			Worklog worklog = worklogService.getById(_serviceContext, Long.parseLong(_worklogId));
			IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);
			if (issueWorklog != null) {
				worklogJsonBean = worklogBeanFactory.createWorklogBean(issueWorklog,
						UserCompatibilityHelper.getLoggedInApplicationUser(), _beanCtxt);
			}
		}

		catch (NumberFormatException e) {
			throw new NotFoundWebException(com.atlassian.jira.rest.api.util.ErrorCollection.of(new String[] { this.i18n.getText(
					"worklog.service.error.no.worklog.for.id", _worklogId) }));
		}
		return worklogJsonBean;
	}

	// Same lookup as getWorklogBean, but a bean is built only when the worklog exists and belongs
	// to the given issue; a worklog from another issue, or a null issue, yields null.
	public WorklogJsonBean getWorklogJsonBeanForIssue(String _worklogId, Issue _issue,
			JiraServiceContextImpl _serviceContext, BeanFactoryContext _beanCtxt) {
		WorklogJsonBean worklogJsonBean = null;
		try {
			Worklog worklog = worklogService.getById(_serviceContext, Long.parseLong(_worklogId));
			IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);
			// only return the worklog if it belongs to the given issue
			if ((worklog != null) && (_issue != null) && (issueWorklog.getIssue().getId().equals(_issue.getId()))) {
				worklogJsonBean = worklogBeanFactory.createWorklogBean(issueWorklog,
						UserCompatibilityHelper.getLoggedInApplicationUser(), _beanCtxt);
			}
		} catch (NumberFormatException e) {
			throw new NotFoundWebException(com.atlassian.jira.rest.api.util.ErrorCollection.of(new String[] { this.i18n.getText(
					"worklog.service.error.no.worklog.for.id", _worklogId) }));
		}
		return worklogJsonBean;
	}

	// Chains the three steps for a gadget: preferences to query bean, query bean to issue
	// provider, then provider to the sorted WorkedIssuesBean.
	public WorkedIssuesBean getWorkedIssuesBean(Long _gadgetId, BeanFactoryContext _beanCtxt) {
		WorklogQueryBean worklogQueryBean = this.getWorklogQueryBean(_gadgetId);
		WorkedIssueProvider workedIssueProvider = getWorkedIssueProvider(_gadgetId, worklogQueryBean);
		WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(worklogQueryBean, workedIssueProvider, _beanCtxt);
		return workedIssuesBean;
	}

	// Main assembler. It asks the provider for the worked issues, loads each issue's worklogs
	// inside the history window, and sorts each worklog list by start date. It gives issues
	// without worklogs an empty list, then orders the issues and hands the sorted map to the bean
	// factory.
	public WorkedIssuesBean getWorkedIssuesBean(WorklogQueryBean _worklogQueryBean,
			WorkedIssueProvider _workedIssueProvider, BeanFactoryContext _beanCtxt) {
		WorkedIssuesBean workedIssuesBean = null;

		ApplicationUser remoteUser = UserCompatibilityHelper.getLoggedInApplicationUser(authenticationContext);

		Map<Issue, List<IssueWorklog>> worklogsOnIssues = null;
		List<Issue> workedIssues = _workedIssueProvider.getWorkedIssues(remoteUser);

		// date d'exclusion sur les worklogs ramenés (une journée par défaut)
		long worklogHistoryTime = dateUtilsHelper.getDurationInSecond(_worklogQueryBean.getWorklogHistory(), 86400L);

		log.info("Searching for Worklog of Worked Issues ...");
		try {
			// A failure here is only printed, so the map stays null.
			worklogsOnIssues = worklogHelper.getWorklogsOnIssues(remoteUser, worklogHistoryTime, workedIssues);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Comparator<IssueWorklog> issueWorklogComparator = null;
		// Boolean.TRUE.equals treats a null preference as false, so worklogs are then sorted
		// newest first.
		if (Boolean.TRUE.equals(_worklogQueryBean.getAscWorklogOrder())) {
			issueWorklogComparator = WorklogComparators.AscendingWorklogStartDateComparator;
		} else {
			issueWorklogComparator = WorklogComparators.DescendingWorklogStartDateComparator;
		}

		for (List<IssueWorklog> issueWorklogs : worklogsOnIssues.values()) {
			// Each issue's worklog list is sorted in place inside the map.
			Collections.sort(issueWorklogs, issueWorklogComparator);
		}

		log.info("Building list of of really Worked Issues ...");
		ArrayList<Issue> realWorkedIssues = new ArrayList<Issue>();
		realWorkedIssues.addAll(worklogsOnIssues.keySet());

		log.info("Completed with Worked issues but without Worklog ...");
		// Issues returned by the provider but with no worklog in the history window still get an
		// entry with an empty list, so they appear in the view.
		Iterator<Issue> iter = workedIssues.iterator();
		while (iter.hasNext()) {
			Issue issue = iter.next();
			if (!worklogsOnIssues.containsKey(issue)) {
				worklogsOnIssues.put(issue, new ArrayList<IssueWorklog>());
				realWorkedIssues.add(issue);
			}
		}

		// The configured comparator is compounded with the key comparator, so issues that compare
		// equal by type, priority or status are still ordered by key. This keeps distinct issues
		// from colliding in the sorted map, whose builder treats keys that compare as equal as
		// duplicates.
		ImmutableSortedMap<Issue, List<IssueWorklog>> worklogsOnSortedIssues = ImmutableSortedMap.orderedBy(
				Ordering.from(getWorkedIssuesComparator(_worklogQueryBean.getSortBy(), _worklogQueryBean.getAscOrder()))
						.compound(KEY_COMPARATOR)).putAll(
				worklogsOnIssues).build();

		workedIssuesBean = worklogBeanFactory.createWorkedIssuesBean(worklogsOnSortedIssues,
				UserCompatibilityHelper.getLoggedInApplicationUser(), _beanCtxt);
		return workedIssuesBean;
	}

	// Deletes the worklog and returns null, unless "issuesDetails" is expanded, in which case it
	// returns the refreshed WorkedIssuesBean for the worklog's issue.
	public Object deleteWorklog(String _worklogId, Long _gadgetId, BeanFactoryContext _beanCtxt) throws Exception {
		Object bean = null;
		List<IssueWorklog> issueWorklogs = new ArrayList<IssueWorklog>();

		JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(UserCompatibilityHelper
				.getLoggedInApplicationUser());
		// A non-numeric id throws NumberFormatException here, before anything is deleted.
		final Worklog worklog = worklogService.getById(serviceContext, Long.parseLong(_worklogId));

		ExtendedDeleteWorklogForREST deleteWorklogForREST = worklogActionForRESTFactory
				.getExtendedDeleteWorklogForREST();
		// The worklog was loaded and kept in a final variable before deletion, so the provider
		// below can still reach its issue afterwards.
		deleteWorklogForREST.deleteWorklogWithAutoAdjust(worklog.getIssue().getId(), worklog.getId());

		if (_beanCtxt.getExpand().contains("issuesDetails")) {
			WorkedIssueProvider workedIssueProvider = new WorkedIssueProvider() {
				@Override
				public List<Issue> getWorkedIssues(ApplicationUser remoteUser) {
					return Lists.newArrayList(new Issue[] { worklog.getIssue() });
				}
			};

			WorklogQueryBean worklogQueryBean = this.getWorklogQueryBean(_gadgetId);
			WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(worklogQueryBean, workedIssueProvider, _beanCtxt);
			bean = workedIssuesBean;
		}
		return bean;
	}

	// Adds the bean's time spent to an existing worklog while keeping the stored author's name.
	// The changed worklog is then read back from the action and wrapped. The gadget id is not used
	// here.
	public IssueWorklog increaseWorklog(String _worklogId, WorklogJsonBean logWorkBean, Long _gadgetId) throws Exception {
		JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(UserCompatibilityHelper
				.getLoggedInApplicationUser());
		Worklog worklog = worklogService.getById(serviceContext, Long.parseLong(_worklogId));
		ExtendedUpdateWorklogForREST updateWorklogForREST = worklogActionForRESTFactory
				.getExtendedUpdateWorklogForREST();
		updateWorklogForREST.setAuthorName(worklog.getAuthorObject().getName());
		updateWorklogForREST.increaseWorklog(worklog.getIssue().getId(), worklog.getId(), logWorkBean.getTimeSpent(),
				false);
		worklog = updateWorklogForREST.getWorklog();
		IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);
		return issueWorklog;
	}

	// Reconciles the path id with the body id: path only uses the path id, body only uses the body
	// id, two equal ids use the path id, and two different ids throw. Example: "17" with body "17"
	// gives 17, while "17" with body "18" throws.
	public IssueWorklog updateWorklog(String _worklogId, WorklogJsonBean logWorkBean, Long _gadgetId) throws Exception {
		Long worklogId = null;
		if ((_worklogId != null) && (logWorkBean.getId() == null)) {
			worklogId = Long.valueOf(_worklogId);
		} else if ((_worklogId == null) && (logWorkBean.getId() != null)) {
			worklogId = Long.valueOf(logWorkBean.getId());
		} else if (_worklogId.equals(logWorkBean.getId())) {
			worklogId = Long.valueOf(_worklogId);
		} else
			throw new Exception("[worklogId] differs from [WorklogJsonBean.id]");

		ExtendedUpdateWorklogForREST updateWorklogForREST = worklogActionForRESTFactory
				.getExtendedUpdateWorklogForREST();
		// The author comes from the bean's author key, unlike increaseWorklog, which keeps the
		// worklog's stored author.
		updateWorklogForREST.setAuthorName(logWorkBean.getAuthorKey());
		updateWorklogForREST.updateWorklog(Long.valueOf(logWorkBean.getIssueId()), worklogId,
				logWorkBean.getTimeSpent(), logWorkBean.getStarted(), logWorkBean.getComment(),
				logWorkBean.getCommentLevel(), logWorkBean.getWorklogTypeId(), logWorkBean.getTimeRemaining(),
				logWorkBean.getAdjustEstimate(), true);
		Worklog worklog = updateWorklogForREST.getWorklog();
		IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);
		return issueWorklog;
	}

	// The issue id string and every worklog field are passed unchanged to the create action. The
	// created worklog is then read back from the action and wrapped; the gadget id is not used.
	public IssueWorklog createWorklog(Long _gadgetId, String _issueId, WorklogJsonBean logWorkBean) throws Exception {
		Object bean = null;

		ExtendedCreateWorklogForREST createWorklogForREST = worklogActionForRESTFactory
				.getExtendedCreateWorklogForREST();
		createWorklogForREST.setAuthorName(logWorkBean.getAuthorKey());
		createWorklogForREST.addWorklog(_issueId, logWorkBean.getTimeSpent(), logWorkBean.getStarted(),
				logWorkBean.getComment(), logWorkBean.getCommentLevel(), logWorkBean.getWorklogTypeId(),
				logWorkBean.getTimeRemaining(), logWorkBean.getAdjustEstimate());
		Worklog worklog = createWorklogForREST.getWorklog();
		IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);
		return issueWorklog;
	}

	// Single-worklog counterpart of getIssueWorklogsBean: with "issuesDetails" expanded it
	// rebuilds the whole WorkedIssuesBean for the worklog's issue using the gadget's preferences;
	// otherwise it returns one WorklogJsonBean.
	protected Object getIssueWorklogBean(final IssueWorklog issueWorklog, Long _gadgetId, BeanFactoryContext _beanCtxt) {
		Object issueWorklogBean = null;
		if (_beanCtxt.getExpand().contains("issuesDetails")) {
			WorkedIssueProvider workedIssueProvider = new WorkedIssueProvider() {
				@Override
				public List<Issue> getWorkedIssues(ApplicationUser remoteUser) {
					return Lists.newArrayList(new Issue[] { issueWorklog.getIssue() });
				}
			};

			WorklogQueryBean worklogQueryBean = this.getWorklogQueryBean(_gadgetId);
			WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(worklogQueryBean, workedIssueProvider, _beanCtxt);
			issueWorklogBean = workedIssuesBean;
		} else {
			WorklogJsonBean worklogJsonBean = worklogBeanFactory.createWorklogBean(issueWorklog,
					UserCompatibilityHelper.getLoggedInApplicationUser(), _beanCtxt);
			issueWorklogBean = worklogJsonBean;
		}
		return issueWorklogBean;
	}

	// Source of the issues that getWorkedIssuesBean renders. The filter- or worker-based provider
	// searches, while the single-issue providers above return a one-element list.
	public static abstract interface WorkedIssueProvider {
		public abstract List<Issue> getWorkedIssues(ApplicationUser remoteUser);
	}
	

}
