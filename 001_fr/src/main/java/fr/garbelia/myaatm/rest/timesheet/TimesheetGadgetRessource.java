/*
 * Exposes JAX-RS endpoints under /timesheet for a timesheet gadget. They check the caller rule,
 * time format and date range, render a timesheet for a rule, fetch one aggregated timesheet as
 * JSON by index or by id, post an action on a timesheet, and hand its action listing to a
 * sub-resource. The methods here only bind request values and choose a path. The parent class's
 * helpers (validateParams, isAsOwner, isAsApprover, generateTimesheetReturn,
 * performTimesheetAction, createResponse200) and its fields do the actual work. caller/generate
 * runs the same validation as caller/validate before it delegates to generateForRule.
 */
package fr.garbelia.myaatm.rest.timesheet;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.IndexingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.workflow.IssueWorkflowManager;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.RESTException;
import fr.garbelia.myaatm.rest.issue.IssueActionsAndOrOperationsResource;
import fr.garbelia.myaatm.rest.issue.TimesheetActionsAwareWorklogResource;
import fr.garbelia.myaatm.rest.timesheet.bean.TimesheetActionBean;
import fr.garbelia.myaatm.rest.timesheet.web.component.ApprovableTimesheetWebComponent;
import fr.garbelia.myaatm.timesheet.TimesheetManager;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/timesheet")
@Produces({
    MediaType.APPLICATION_JSON
})
public class TimesheetGadgetRessource extends AbstractTimesheetGadgetRessource {

  // Response body wrapping a single html string; JAXB marshals the annotated field as an element,
  // so the client reads the rendered markup from that property.
  @XmlRootElement
  public static class TimesheetReturn {

    @XmlElement
    private String html;

    /**
     * JAXB needs a no-argument constructor to build instances reflectively. It is private so that
     * code can only create a return value with its html, and the warning is suppressed because no
     * Java code calls it.
     */
    @SuppressWarnings("unused")
    private TimesheetReturn() {
    }

    public TimesheetReturn(final String _html) {
      html = _html;
    }
  }

  // Injected by the container; every collaborator is passed unchanged to the parent class, and
  // fields used below such as timesheetManager, issueManager and authenticationContext come from
  // that parent.
  @Inject
  public TimesheetGadgetRessource(final ProjectManager _projectManager,
      final PermissionManager _permissionManager,
      final ApplicationProperties _applicationProperties,
      final SearchRequestService _searchRequestService,
      final SearchService _searchService,
      final JiraAuthenticationContext _authenticationContext,
      final IssueManager _issueManager,
      final FieldManager _fieldManager,
      final CustomFieldManager _customFieldManager,
      final I18nHelper.BeanFactory i18nBeanFactory,
      final WorkflowManager workflowManager,
      final SimpleLinkManager simpleLinkManager,
      final WorklogManager _worklogManager,
      final IndexingConfiguration _indexConfig,
      final IssueWorkflowManager _issueWorkflowManager,
      final DateTimeFormatterFactory _dateTimeFormatterFactory,
      final ResourcesHelper _resourcesHelper,
      final TimesheetManager _timesheetManager,
      final ApprovableTimesheetWebComponent _approvableTimesheetWebComponent) {
    super(_projectManager,
        _permissionManager,
        _applicationProperties,
        _searchRequestService,
        _searchService,
        _authenticationContext,
        _issueManager,
        _fieldManager,
        _customFieldManager,
        i18nBeanFactory,
        workflowManager,
        simpleLinkManager,
        _worklogManager,
        _indexConfig,
        _issueWorkflowManager,
        _dateTimeFormatterFactory,
        _resourcesHelper,
        _timesheetManager,
        _approvableTimesheetWebComponent);
  }

  // Only checks the parameters. The collected errors are handed to createValidationResponse
  // instead of being thrown as in generate, so the client can ask about a rule, format and date
  // range without producing a timesheet.
  @GET
  @Path("caller/validate")
  public Response validateOwnerParams(@QueryParam("timesheetCallerRule") final String _timesheetCallerRule,
      @QueryParam("timeFormat") final String _timeFormat, @QueryParam("startDate") final String _startDate,
      @QueryParam("endDate") final String _endDate) {
    final SimpleErrorCollection errors = validateParams(_timesheetCallerRule, _timeFormat, _startDate, _endDate);
    return createValidationResponse(ErrorCollection.of(errors));
  }

  @GET
  @Path("caller/generate")
  public Response generate(@Context final HttpServletRequest _request, @QueryParam("baseURL") final String _baseURL,
      @QueryParam("timesheetCallerRule") final String _timesheetCallerRule,
      @QueryParam("timeFormat") final String _timeFormat, @QueryParam("startDate") final String _startDate,
      @QueryParam("endDate") final String _endDate, @QueryParam("showValidated") final String _showValidated,
      @QueryParam("showOnlyToValidate") final Boolean _showOnlyToValidate,
      @QueryParam("gadgetId") final String _gadgetId) {
    final SimpleErrorCollection errors = validateParams(_timesheetCallerRule, _timeFormat, _startDate, _endDate);

    // Stays null unless the rule is owner or approver; an invalid request leaves through the
    // exception instead.
    Response res = null;

    // Any validation error aborts with a RESTException carrying the collected messages, so
    // generateForRule is not reached with parameters that validateParams rejected.
    if (errors.hasAnyErrors()) {
      throw new RESTException(ErrorCollection.of(errors));
    }
    else if (isAsOwner(_timesheetCallerRule) || isAsApprover(_timesheetCallerRule)) {
      // Only the owner and approver rules lead to a rendered timesheet; for any other rule value
      // res keeps null and null is returned. The query values are forwarded in generateForRule's
      // order, where baseURL follows the two dates.
      res = generateForRule(_request, _timesheetCallerRule, _timeFormat, _startDate, _endDate, _baseURL, _showValidated,
          _showOnlyToValidate, _gadgetId);
    }

    return res;
  }

  // Looks up one aggregated timesheet by the position given in timesheetIdx. The caller rule in
  // the path only supplies the approver flag, through isAsApprover, that is passed to the manager.
  @GET
  @Path("timesheet/{timesheetCallerRule}")
  public Response timesheetByIdx(@Context final HttpServletRequest _request, @Context final UriInfo _uriInfo,
      @PathParam("timesheetCallerRule") final String _timesheetCallerRule,
      @QueryParam("timeFormat") final String _timeFormat, @QueryParam("baseURL") final String _baseURL,
      @QueryParam("gadgetId") final String _gadgetId, @QueryParam("timesheetIdx") final String _timesheetIdx) {

    // Starts empty so that when the lookup throws, the stack trace is printed and the response is
    // still built, carrying an empty string instead of failing the request.
    String json = "";
    try {
      // The proxy wraps the servlet request together with the URI information so the manager can
      // read request variables from both.
      final HttpVariablesProxy httpVariablesProxy = new HttpVariablesProxy(_request, _uriInfo);
      json = timesheetManager.getAgregatedTimesheetByIdx(httpVariablesProxy, _timesheetIdx, _timeFormat, isAsApprover(_timesheetCallerRule));
    }
    catch (final Exception e) {
      e.printStackTrace();
    }

    return createResponse200(json);
  }

  // Same as timesheetByIdx but selects the timesheet by the timesheetId path value, still passing
  // timesheetIdx and the approver flag derived from the rule.
  @GET
  @Path("{timesheetId}/timesheet/{timesheetCallerRule}")
  public Response timesheetById(@Context final HttpServletRequest _request, @Context final UriInfo _uriInfo,
      @PathParam("timesheetId") final String _timesheetId,
      @PathParam("timesheetCallerRule") final String _timesheetCallerRule,
      @QueryParam("timeFormat") final String _timeFormat, @QueryParam("baseURL") final String _baseURL,
      @QueryParam("gadgetId") final String _gadgetId, @QueryParam("showValidated") final String _showValidated,
      @QueryParam("timesheetIdx") final String _timesheetIdx) {

    // As in timesheetByIdx, a failed lookup is printed and answered with an empty string.
    String json = "";
    try {
      final HttpVariablesProxy httpVariablesProxy = new HttpVariablesProxy(_request, _uriInfo);
      json = timesheetManager.getAgregatedTimesheetById(httpVariablesProxy, _timesheetId, _timesheetIdx, _timeFormat, isAsApprover(_timesheetCallerRule));
    }
    catch (final Exception e) {
      e.printStackTrace();
    }

    return createResponse200(json);
  }

  // Renders the timesheet for the rule given in the path by delegating to generateTimesheetReturn
  // and wrapping its TimesheetReturn, whose html holds the markup. It makes no validateParams call
  // of its own; caller/generate does that before reaching it.
  @GET
  @Path("{timesheetCallerRule}/generate")
  public Response generateForRule(@Context final HttpServletRequest _request,
      @PathParam("timesheetCallerRule") final String _timesheetCallerRule,
      @QueryParam("timeFormat") final String _timeFormat, @QueryParam("startDate") final String _startDate,
      @QueryParam("endDate") final String _endDate, @QueryParam("baseURL") final String _baseURL,
      @QueryParam("showValidated") final String _showValidated,
      @QueryParam("showOnlyToValidate") final Boolean _showOnlyToValidate,
      @QueryParam("gadgetId") final String _gadgetId) {

    final TimesheetReturn timesheetReturn = generateTimesheetReturn(_timesheetCallerRule, _timeFormat, _startDate, _endDate, _baseURL,
        _showValidated, _showOnlyToValidate, _gadgetId);

    return createResponse200(timesheetReturn);
  }

  // Applies an action to a timesheet. The timesheetId path value is used as the issue id. The
  // body, read from JSON, XML or plain text into a TimesheetActionBean, carries the worklog ids,
  // comment, base URL and gadget id.
  @POST
  @Path("{timesheetId}/action/{actionId}")
  @Consumes({
      MediaType.APPLICATION_JSON,
      MediaType.APPLICATION_XML,
      MediaType.TEXT_PLAIN
  })
  public Response performAction(@Context final HttpServletRequest _request,
      @PathParam("timesheetId") final String _issueId,
      @PathParam("actionId") final String _actionId,
      final TimesheetActionBean _timesheetActionBean,
      @Context final UriInfo _uriInfo) {
    performTimesheetAction(_issueId, _actionId, _timesheetActionBean);
    // The reply carries an empty html string, so the client gets no rendered markup back from an
    // action.
    return createResponse200(new TimesheetReturn(""));
  }

  // Sub-resource locator: with no HTTP method annotation, JAX-RS routes requests under
  // {timesheetId}/Actions to the returned object. That object is a
  // TimesheetActionsAwareWorklogResource built for this issue id with the NO_WORKLOG_ONLY
  // constant.
  @Path("{timesheetId}/Actions")
  public IssueActionsAndOrOperationsResource getActionsResource(@PathParam("timesheetId") final String _issueId) {
    return new TimesheetActionsAwareWorklogResource(authenticationContext, resourcesHelper, issueManager,
        i18nBeanFactory, workflowManager, _issueId, simpleLinkManager,
        TimesheetActionsAwareWorklogResource.NO_WORKLOG_ONLY);
  }
}
