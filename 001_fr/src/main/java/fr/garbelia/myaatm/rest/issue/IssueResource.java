package fr.garbelia.myaatm.rest.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.rest.IssueFinder;
import com.atlassian.jira.rest.v2.issue.RESTException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.issue.worklog.IssueWorklogResource;
import fr.garbelia.myaatm.rest.json.beans.WorklogQueryBean;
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

/**
 * This class handles the REST resources associated with an issue: working on it and its worklogs.
 * 
 */
@Path("issue")
@AnonymousAllowed
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class IssueResource extends AbstractResource
{
    /** The issue finder. */
    private final IssueFinder issueFinder;
    private final IssueWorklogResource issueWorklogResource;
    private WorkerManager workerManager;
    private JiraAuthenticationContext authenticationContext;

    public static final String GADGET_ID = "gadgetId";

    /**
     * Constructor.
     * 
     * @param _resourcesHelper .
     * @param _issueFinder .
     * @param _issueWorklogResource .
     */
    @Inject
    public IssueResource(final ResourcesHelper _resourcesHelper, final IssueFinder _issueFinder,
        IssueWorklogResource _issueWorklogResource, WorkerManager _workerManager,
        JiraAuthenticationContext _authenticationContext)
    {
        super(_resourcesHelper);
        this.issueFinder = _issueFinder;
        this.issueWorklogResource = _issueWorklogResource;
        this.workerManager = _workerManager;
        this.authenticationContext = _authenticationContext;
    }

    /**
     * This method allows the user to stop the work on an issue by its id or key.
     * 
     * @param _issueIdOrKey the issue id/key
     * @param _expand a comma-separated list of extra fields to expand
     * @param _uriInfo the URI information.
     * @return a 200/OK response.
     */
    @POST
    // Gets an issue by its id OR key
    @Path("{issueIdOrKey}/stopWork")
    public Response stopWork(@PathParam("issueIdOrKey") String _issueIdOrKey,
        @QueryParam("expand") final String _expand, @Context UriInfo _uriInfo)
    {
        // Throws before any work change if the issue cannot be found.
        Issue issue = this.getIssueObject(_issueIdOrKey);

        // May be null for anonymous callers, since the class allows anonymous access; the worker
        // manager receives it as is.
        ApplicationUser remoteUser = UserCompatibilityHelper.getLoggedInApplicationUser(authenticationContext);

        workerManager.stopWorking(remoteUser, issue);

        return createResponse200();
    }

    @POST
    // Gets an issue by its id OR key
    @Path("{issueIdOrKey}/startWork")
    public Response startWork(@PathParam("issueIdOrKey") String _issueIdOrKey,
        @QueryParam(GADGET_ID) Long _gadgetId, @QueryParam(
            "expand") final String _expand, @Context final HttpServletRequest _request,
        @Context UriInfo _uriInfo)
    {
        // Built before the issue lookup; it carries the request data and expand list for the
        // worklog beans in the response.
        BeanFactoryContext beanCtxt =
            new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        Issue issue = this.getIssueObject(_issueIdOrKey);

        ApplicationUser remoteUser = UserCompatibilityHelper.getLoggedInApplicationUser(authenticationContext);
        // Starting work must happen before the worklog is reloaded so the response reflects the
        // new state.
        workerManager.startWorking(remoteUser, issue);

        // The gadget id is optional; the query bean for it decides which worklogs are returned.
        WorklogQueryBean worklogQueryBean = issueWorklogResource.getWorklogQueryBean(_gadgetId);

        // Reload worklog
        return issueWorklogResource.getWorkedIssues(worklogQueryBean, issue, beanCtxt);
    }

    @GET
    // Gets an issue by its id OR key
    @Path("{issueIdOrKey}/logWorkContext")
    public Response getLogWorkContext(@PathParam("issueIdOrKey") String _issueIdOrKey,
        @QueryParam("expand") final String _expand, @Context final HttpServletRequest _request,
        @Context UriInfo _uriInfo)
    {
        BeanFactoryContext beanCtxt =
            new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        Issue issue = this.getIssueObject(_issueIdOrKey);

        // Its result is not used.
        UserCompatibilityHelper.getLoggedInApplicationUser(authenticationContext);

        return issueWorklogResource.getlogWorkContext(issue, beanCtxt);
    }

    /**
     * Gets the worklogs of an issue.
     * 
     * @param _issueIdOrKey the id/key of the issue
     * @param _expand the list of fields that must be expanded (must be a comma-separated string).
     * @param _request the current HTTP Servlet Request, used to use JIRA's own VariablesHelper.
     * @param _uriInfo the URI information.
     * @return the response built by the {@link IssueWorklogResource}.
     */
    @GET
    // Gets an issue by its id OR key
    @Path("{issueIdOrKey}/worklog")
    public Response getIssueWorklogs(@PathParam("issueIdOrKey") String _issueIdOrKey,
        @QueryParam("expand") final String _expand, @Context final HttpServletRequest _request,
        @Context UriInfo _uriInfo)
    {
        // Gets an issue by its id OR key
        final Issue issue = this.getIssueObject(_issueIdOrKey);

        // The issue is resolved before the license check, so an unknown issue gives an error
        // before a license failure.
        resourcesHelper.assertLicenseValid();

        return this.issueWorklogResource.getIssueWorklogs(issue, _expand, _request, _uriInfo);
    }

    /**
     * Gets an issue object based on its id or its key.
     * 
     * @param _issueIdOrKey the id or key of the issue to find.
     * @return the {@link MutableIssue} object if it is found.
     * @throws RESTException otherwise.
     */
    public MutableIssue getIssueObject(final String _issueIdOrKey) throws NotFoundWebException
    {
        ErrorCollection errors = new SimpleErrorCollection();
        // The finder fills errors with the reason when it finds nothing; those errors become the
        // error response body.
        final MutableIssue issue = (MutableIssue) this.issueFinder.findIssue(_issueIdOrKey, errors);
        if (issue == null)
        {
            // This throws the JIRA REST exception, not the plugin's NotFoundWebException declared
            // in the signature.
            throw new RESTException(com.atlassian.jira.rest.api.util.ErrorCollection.of(errors));
        }
        return issue;
    }

    @GET
    @Path("{issueIdOrKey}/worklog/{worklogId}")
    public Response getWorklog(@PathParam("issueIdOrKey") String _issueIdOrKey,
        @PathParam("worklogId") String worklogId, @QueryParam("expand") final String _expand,
        @Context final HttpServletRequest _request, @Context UriInfo _uriInfo)
    {
        BeanFactoryContext beanCtxt =
            new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // Here the license is checked before the issue lookup, the reverse of getIssueWorklogs.
        resourcesHelper.assertLicenseValid();

        Issue issue = this.getIssueObject(_issueIdOrKey);

        return this.issueWorklogResource.getWorklogForIssue(worklogId, issue, beanCtxt);
    }
}
