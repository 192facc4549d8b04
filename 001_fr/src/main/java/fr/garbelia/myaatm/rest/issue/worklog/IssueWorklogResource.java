/*
 * Exposes JSON REST endpoints under "worklog" to read, create, update, increase and delete
 * worklogs, and to list the issues a user worked on or is working on for a gadget. Most endpoints
 * build a BeanFactoryContext from the servlet request, the UriInfo and the expand parameter. They
 * hand its HttpVariablesProxy to the shared worklogBeanFactory, then delegate to methods inherited
 * from AbstractIssueWorklogResource and wrap the resulting bean in a 200 response. Because that
 * factory is shared, the proxy has to be set before the factory builds any bean. Failures in the
 * mutating endpoints and in worklog lookups are reported as NotFoundWebException.
 */
package fr.garbelia.myaatm.rest.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.rest.IssueFinder;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.portal.PortletConfigurationManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.EmailFormatter;
import com.atlassian.jira.util.I18nHelper;
import com.google.common.collect.Lists;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.json.WorklogBeanFactory;
import fr.garbelia.myaatm.rest.json.beans.LogWorkContextsBean;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogJsonBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogQueryBean;
import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.List;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Rest resource for worklog
 * <ul>
 * <li>get issues
 * <li>create/update/increase/deleteWorklog
 * </ul>
 */
@Path("worklog")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class IssueWorklogResource extends AbstractIssueWorklogResource {

	// Holds no state of its own: every injected service goes to the superclass, which the methods
	// below reach through inherited fields such as worklogBeanFactory, resourcesHelper and
	// workerManager.
	@Inject
	public IssueWorklogResource(ResourcesHelper _resourcesHelper, ExtendedWorklogService worklogService, JiraAuthenticationContext authenticationContext,
			final UserManager userManager, final I18nHelper i18n, final TimeTrackingConfiguration timeTrackingConfiguration,
			final JiraBaseUrls jiraBaseUrls, final EmailFormatter emailFormatter, final IssueFinder _issueFinder, final WorklogBeanFactory _worklogBeanFactory,
			WorklogHelper _worklogHelper, DateUtilsHelper _dateUtilsHelper, SearchRequestService _searchRequestService, SearchService _searchService,
			WorkerManager _workerManager, MinyaaWorklogService _minyaaWorklogService, DateTimeFormatter _dateTimeFormatter,
			WorklogActionForRESTFactory _extendedCreateWorklogForRESTFactory, PortletConfigurationManager portletConfigurationManager) {
		super(_resourcesHelper, worklogService, authenticationContext, userManager, i18n, timeTrackingConfiguration, jiraBaseUrls, emailFormatter, _issueFinder,_worklogBeanFactory,
				_worklogHelper, _dateUtilsHelper, _searchRequestService, _searchService, _workerManager, _minyaaWorklogService, _dateTimeFormatter, _extendedCreateWorklogForRESTFactory, portletConfigurationManager);
	}

	// Has no HTTP method annotation, so it is reached only by direct calls that already hold an
	// issue and a context. The bean is built for the currently logged-in user.
	public Response getlogWorkContext(Issue _issue, BeanFactoryContext _beanCtxt) {
		final ApplicationUser loggedInUser = UserCompatibilityHelper.getLoggedInApplicationUser(authenticationContext);
		LogWorkContextsBean logWorkContext = null;
		Response response;
		// The factory reads the request variables while building the bean, so the proxy must be
		// installed before createLogWorkContext runs.
		worklogBeanFactory.setHttpVariablesProxy(_beanCtxt.getHttpVariablesProxy());
		logWorkContext = worklogBeanFactory.createLogWorkContext(_issue, loggedInUser, _beanCtxt);
		response = createResponse200(logWorkContext);
		return response;
	}

	// The parameter annotations have no effect here because the method has no HTTP verb or path
	// annotation; callers supply the request and UriInfo directly.
	public Response getIssueWorklogs(final Issue _issue, @QueryParam("expand") String _expand, @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
		Response response = null;
		final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		worklogBeanFactory.setHttpVariablesProxy(beanCtxt.getHttpVariablesProxy());
		final Object bean = this.getIssueWorklogsBean(_issue, beanCtxt);
		response = createResponse200(bean);
		return response;
	}

	@GET
	@Path("workedIssue/{issueIdOrKey}")
	public Response getWorkedIssue(@PathParam("issueIdOrKey") final String issueIdOrKey, final WorklogQueryBean _worklogQueryBean,
			@QueryParam("expand") final String _expand, @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
		// The license check runs before any request context is built or any issue is resolved.
		resourcesHelper.assertLicenseValid();
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		worklogBeanFactory.setHttpVariablesProxy(beanCtxt.getHttpVariablesProxy());
		// The path value may be an issue id or an issue key; getIssueObject resolves either form
		// to one issue.
		Issue issue = getIssueObject(issueIdOrKey);
		return getWorkedIssues(_worklogQueryBean, issue, beanCtxt);
	}

	// Reuses the shared worked-issues logic for a single issue. A provider that always returns
	// just that issue stands in for the usual per-user issue source.
	public Response getWorkedIssues(final WorklogQueryBean _worklogQueryBean, final Issue _issue, BeanFactoryContext _beanCtxt) {
		Response response = null;
		worklogBeanFactory.setHttpVariablesProxy(_beanCtxt.getHttpVariablesProxy());
		final WorkedIssueProvider workedIssueProvider = new WorkedIssueProvider() {

			@Override
			public List<Issue> getWorkedIssues(ApplicationUser remoteUser) {
				// The remoteUser argument is ignored, so every user gets the same one-element
				// list. A new list is created on each call.
				return Lists.newArrayList(_issue);
			}
		};
		WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(_worklogQueryBean, workedIssueProvider, _beanCtxt);
		response = createResponse200(workedIssuesBean);
		return response;
	}

	@POST
	@Path("workedIssues")
	public Response getWorkedIssues(@QueryParam("gadgetId") final Long _gadgetId, @QueryParam("expand") final String _expand,
			@Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
		resourcesHelper.assertLicenseValid();
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		worklogBeanFactory.setHttpVariablesProxy(beanCtxt.getHttpVariablesProxy());
		// The gadget id selects the stored gadget configuration from which the superclass derives
		// the query that picks the worked issues.
		WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(_gadgetId, beanCtxt);
		Response response = createResponse200(workedIssuesBean);
		return response;
	}

	@POST
	@Path("refreshWorkingIssues")
	public Response getWorkingIssues(@QueryParam("gadgetId") final Long _gadgetId, @QueryParam("expand") final String _expand,
			@Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
		// Unlike workedIssues, this endpoint first refreshes the user's working state and then
		// returns the same kind of bean.
		resourcesHelper.assertLicenseValid();
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		worklogBeanFactory.setHttpVariablesProxy(beanCtxt.getHttpVariablesProxy());
		WorklogQueryBean worklogQueryBean = getWorklogQueryBean(_gadgetId);
		ApplicationUser remoteUser = UserCompatibilityHelper.getLoggedInApplicationUser(authenticationContext);
		// defaults to one day (in seconds)
		long worklogHistoryTime = dateUtilsHelper.getDurationInSecond(worklogQueryBean.getWorklogHistory(), 86400L);
		// The refresh must happen before getWorkedIssuesBean so the response reflects it. With no
		// configured history, the window is 86400 seconds, that is 24 × 60 × 60.
		workerManager.updateWorking(remoteUser, worklogHistoryTime);
		WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(_gadgetId, beanCtxt);
		Response response = createResponse200(workedIssuesBean);
		return response;
	}

	@DELETE
	@Path("{worklogId}")
	public Response deleteWorklog(@Context HttpServletRequest _request, @PathParam("worklogId") String _worklogId,
			@QueryParam("gadgetId") Long _gadgetId, @QueryParam("expand") String _expand, @Context UriInfo _uriInfo) {
		Response response = null;
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		worklogBeanFactory.setHttpVariablesProxy(beanCtxt.getHttpVariablesProxy());
		// Every exception, whatever its cause, is reported to the client as not found, carrying
		// only its localized message.
		try {
			// The gadget id and expand value are passed along so that the returned bean can be
			// shaped for the calling gadget.
			Object deleteWorklogBean = deleteWorklog(_worklogId, _gadgetId, beanCtxt);
			response = createResponse200(deleteWorklogBean);
		} catch (Exception e) {
			throw new NotFoundWebException(ErrorCollection.of(e.getLocalizedMessage()));
		}
		return response;
	}

	@POST
	@Path("{worklogId}/increase")
	public Response increaseWorklog(@PathParam("worklogId") String _worklogId, WorklogJsonBean logWorkBean,
			@QueryParam("gadgetId") Long _gadgetId, @QueryParam("expand") String _expand, @Context HttpServletRequest _request,
			@Context UriInfo _uriInfo) {
		Response response = null;
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		// The proxy is not set here. getIssueWorklogResponse installs it after the worklog change,
		// just before the bean is built.
		try {
			// Delegates to the inherited three-argument overload, which applies logWorkBean to the
			// existing worklog identified by _worklogId.
			IssueWorklog issueWorklog = increaseWorklog(_worklogId, logWorkBean, _gadgetId);
			response = getIssueWorklogResponse(issueWorklog, _gadgetId, beanCtxt);
		} catch (Exception e) {
			throw new NotFoundWebException(ErrorCollection.of(e.getLocalizedMessage()));
		}
		return response;
	}

	@PUT
	@Path("{worklogId}")
	public Response updateWorklog(@Context HttpServletRequest _request, @PathParam("worklogId") String _worklogId,
			WorklogJsonBean logWorkBean, @QueryParam("gadgetId") Long _gadgetId, @QueryParam("expand") String _expand, @Context UriInfo _uriInfo) {
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		Response response = null;
		// Any failure, including a missing worklog or rejected input, becomes a not-found
		// response.
		try {
			// The explicit this with three arguments selects the inherited overload, not this
			// six-argument resource method.
			IssueWorklog issueWorklog = this.updateWorklog(_worklogId, logWorkBean, _gadgetId);
			response = getIssueWorklogResponse(issueWorklog, _gadgetId, beanCtxt);
		} catch (Exception e) {
			throw new NotFoundWebException(ErrorCollection.of(e.getLocalizedMessage()));
		}
		return response;
	}

	@POST
	@Path("create/{issueId}")
	public Response createWorklog(@Context HttpServletRequest _request, @QueryParam("gadgetId") Long _gadgetId,
			@PathParam("issueId") String _issueId, WorklogJsonBean logWorkBean, @QueryParam("expand") String _expand,
			@Context UriInfo _uriInfo) {
		Response response = null;
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		try {
			// Overload resolution by argument types picks the inherited creation method. The
			// resulting IssueWorklog is rendered exactly as for update and increase.
			IssueWorklog issueWorklog = createWorklog(_gadgetId, _issueId, logWorkBean);
			response = getIssueWorklogResponse(issueWorklog, _gadgetId, beanCtxt);
		} catch (Exception e) {
			// Of the mutating endpoints, only creation logs the exception before converting it, so
			// failed creations leave a stack trace in the server log.
			log.error(e.getLocalizedMessage(), e);
			throw new NotFoundWebException(ErrorCollection.of(e.getLocalizedMessage()));
		}
		return response;
	}

	// Shared by increase, update and create. The proxy is set here, after the mutation has
	// succeeded, so the factory renders the changed worklog with the current request's variables.
	private Response getIssueWorklogResponse(IssueWorklog issueWorklog, Long _gadgetId, BeanFactoryContext _beanCtxt) {
		Response response = null;
		worklogBeanFactory.setHttpVariablesProxy(_beanCtxt.getHttpVariablesProxy());
		Object issueWorklogBean = getIssueWorklogBean(issueWorklog, _gadgetId, _beanCtxt);
		response = createResponse200(issueWorklogBean);
		return response;
	}

	@GET
	@Path("{worklogId}")
	public Response getWorklog(@PathParam("worklogId") String _worklogId, @QueryParam("expand") String _expand,
			@Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
		Response response = null;
		// beanCtxt is still passed to getWorklogBean, but the factory receives a second proxy
		// built over the same request and UriInfo.
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		worklogBeanFactory.setHttpVariablesProxy(new HttpVariablesProxy(_request, _uriInfo));
		// The service context runs as the logged-in user and gathers any lookup or permission
		// errors that getWorklogBean records.
		final JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(UserCompatibilityHelper.getLoggedInApplicationUser());
		WorklogJsonBean worklogBean = null;
		worklogBean = getWorklogBean(_worklogId, serviceContext, beanCtxt);
		// A null bean signals failure. The errors gathered in the service context are then copied
		// into the not-found exception, so the client sees why the lookup failed.
		if (worklogBean != null) {
			response = createResponse200(worklogBean);
		} else {
			final ErrorCollection errors = ErrorCollection.of(serviceContext.getErrorCollection());
			throw new NotFoundWebException(errors);
		}
		return response;
	}

	// An issue-scoped variant for callers that already hold the issue and a context. The worklog
	// is looked up in relation to that issue, and a failed lookup is reported the same way as in
	// getWorklog.
	public Response getWorklogForIssue(String _worklogId, Issue _issue, BeanFactoryContext _beanCtxt) {
		Response response = null;
		final JiraServiceContextImpl serviceContext = new JiraServiceContextImpl(UserCompatibilityHelper.getLoggedInApplicationUser());
		WorklogJsonBean worklogJsonBean = getWorklogJsonBeanForIssue(_worklogId, _issue, serviceContext, _beanCtxt);
		if (worklogJsonBean != null) {
			response = createResponse200(worklogJsonBean);
		} else {
			final ErrorCollection errors = ErrorCollection.of(serviceContext.getErrorCollection());
			throw new NotFoundWebException(errors);
		}
		return response;
	}

}
