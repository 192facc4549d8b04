/*
 * Serves two GET endpoints under /worklogReport. "availableFields" wraps the inherited report
 * field list in a map under "fields". "render" passes the issueKey, reportType and reportKey query
 * parameters to the inherited renderReport and returns the resulting string. Both responses are
 * sent with no-cache headers.
 */
package fr.garbelia.myaatm.rest.report;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.collect.MapBuilder;

import fr.garbelia.myaatm.report.WorkloadReportRenderer;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/worklogReport")
@Consumes({ "application/json" })
@Produces({ "application/json" })
public class WorklogReportResource extends AbstractWorklogReportResource {

  // Dependencies are injected and passed straight to the abstract base class.
  @Inject
  public WorklogReportResource(final ResourcesHelper _resourcesHelper, final JiraAuthenticationContext _authContext,
          final IssueManager _issueManager, final WorkloadReportRenderer _workloadReportRenderer,
          final WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory) {
    super(_resourcesHelper, _authContext, _issueManager, _workloadReportRenderer, _definitionProviderDirectory);
  }

  @GET
  @Path("availableFields")
  public Response getAvailableFields(@Context final HttpServletRequest _request, @QueryParam("expand") final String _expand,
          @Context final UriInfo _uriInfo) {
    // The request, URI info and expand value are wrapped in a BeanFactoryContext, which is passed
    // to getRelevantReportFields.
    final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
    // The response body has the shape {"fields": [ ... ]}, with one entry per report element.
    final Map<String, Object> availableFields = MapBuilder.build("fields", getRelevantReportFields(beanCtxt));
    // NO_CACHE makes clients fetch the list again, since labels depend on the current user's
    // locale.
    return Response.ok(availableFields).cacheControl(CacheControl.NO_CACHE).build();
  }

  @GET
  @Path("render")
  public Response renderReport(@Context final HttpServletRequest _request, @QueryParam("expand") final String _expand,
          @Context final UriInfo _uriInfo, @QueryParam("issueKey") final String _issueKey,
          @QueryParam("reportType") final String _reportType, @QueryParam("reportKey") final String _reportKey) {
    new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
    // With three String arguments this resolves to the inherited protected renderReport, not this
    // endpoint method. An unknown issue key still gives a 200 response whose body is the "No Issue
    // found" message.
    final String html = renderReport(_issueKey, _reportType, _reportKey);
    return Response.ok(html).cacheControl(CacheControl.NO_CACHE).build();
  }

}
