package fr.garbelia.myaatm.rest.logwork;

import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.IndexingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.gadgets.values.SortingPortletValuesGenerator;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.RESTException;
import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;
import fr.garbelia.myaatm.rest.logwork.bean.LogWorkBean;
import fr.garbelia.myaatm.rest.logwork.bean.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.logwork.web.component.FastLogWorkWebComponent;
import fr.garbelia.myaatm.rest.logwork.web.component.LogWorkWebComponent;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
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
 * REST resource at /worklogGadget for the worklog gadget. It produces JSON, and the shared logic
 * lives in AbstractLogWorkGadgetRessource.
 */
@Path("/worklogGadget")
@Produces(MediaType.APPLICATION_JSON)
public class LogWorkGadgetRessource extends AbstractLogWorkGadgetRessource {

    /**
     * 
     * @param _projectManager Project Manager
     * @param _permissionManager Permission Manager
     * @param _applicationProperties Application Properties
     * @param _searchRequestService Search Request Service
     * @param _searchService Search Service
     * @param _authenticationContext Authentication Context
     * @param _issueManager Issue Manager
     * @param _dateTimeFormatter Date Time Formatter
     * @param _indexConfig Indexing Configuration
     * @param _fastLogWorkWebComponent Fast Log Work Web Component
     * @param _logWorkWebComponent Log Work Web Component
     * @param _extendedWorklogService Extended Worklog BC Service
     * @param _resourcesHelper Resource Helper
     * @param _i18nBeanFactory I18N Bean Factory
     * @param _constantsManager Constants Manager
     * @param _timesheetService Timesheet Service
     * @param _worklogHelper Worklog helper
     * @param _dateUtilsHelper Date utils Helper
     * @param _workerManager Worker manager
     * @param _extendedCreateWorklogForRESTFactory Extended Create Worklog for REST Action Factory
     */
    @Inject
    @SuppressWarnings("checkstyle:parametername")
    public LogWorkGadgetRessource(final ProjectManager _projectManager,
                                            final PermissionManager _permissionManager,
                                            final ApplicationProperties _applicationProperties,
                                            final SearchRequestService _searchRequestService,
                                            final SearchService _searchService,
                                            final JiraAuthenticationContext _authenticationContext,
                                            final IssueManager _issueManager,
                                            final DateTimeFormatter _dateTimeFormatter,
                                            final IndexingConfiguration _indexConfig,
                                            final FastLogWorkWebComponent _fastLogWorkWebComponent,
                                            final LogWorkWebComponent _logWorkWebComponent,
                                            final ExtendedWorklogService _extendedWorklogService,
                                            final ResourcesHelper _resourcesHelper,
                                            final I18nHelper.BeanFactory _i18nBeanFactory,
                                            final ConstantsManager _constantsManager,
                                            final TimesheetService _timesheetService,
                                            final WorklogHelper _worklogHelper,
                                            final DateUtilsHelper _dateUtilsHelper,
                                            final WorkerManager _workerManager,
                                            final WorklogActionForRESTFactory _extendedCreateWorklogForRESTFactory) {

        super(_projectManager, _permissionManager, _applicationProperties, _searchRequestService, _searchService, _authenticationContext, _issueManager, _dateTimeFormatter, _indexConfig,
                _fastLogWorkWebComponent, _logWorkWebComponent, _extendedWorklogService, _resourcesHelper, _i18nBeanFactory, _constantsManager, _timesheetService, _worklogHelper, _dateUtilsHelper,
                _workerManager, _extendedCreateWorklogForRESTFactory);
    }

    /**
     * Méthode REST qui permet de créer un worklog.
     * @param _request La requête HTTP
     * @param _issueId L'ID de l'issue pour laquelle le lot de travail doit être créé.
     * @param _logWorkBean Le lot de travail
     * @return Une réponse contenant toutes les informations liées au worklog créé
     */
    @POST
    @Path("create/{issueId}")
    public Response createWorklog(@Context HttpServletRequest _request, @PathParam("issueId") String _issueId, final LogWorkBean _logWorkBean, @Context UriInfo uriInfo) {

        // The license is checked before any work, so an invalid license stops the creation before
        // the worklog is written.
        this.resourcesHelper.assertLicenseValid();

        // The context wraps the request and UriInfo so that the factories can build self URIs from
        // the base URI of the call.
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, uriInfo), null);

        LogWorkBean logWorkBean = this.createWorklog(_issueId, _logWorkBean, beanCtxt);

        return createResponse200(logWorkBean);
    }

    /**
     * Valide les paramètres des vues de Worklog
     * @param _retentionMode Le mode de retention
     * @param _filterId ID du filtre
     * @param _numberToShow Nombre Max de Worklogs à retourner
     * @return Une Response contenant le résultat de la validation des paramètres
     */
    @GET
    @Path("validate")
    public Response validateOnWorkedParams(@QueryParam("retentionMode") String _retentionMode, 
                                           @QueryParam("filterId") String _filterId, 
                                           @QueryParam("num") String _numberToShow, 
                                           @QueryParam("worklogHistory") String _worklogHistory,
                                           @QueryParam("retentionTime") String _retentionTime,
                                           @QueryParam("lowTimeAction") String _lowTimeAction, 
                                           @QueryParam("highTimeAction") String _highTimeAction,
                                           @QueryParam("sortBy") String _sortBy,
                                           @QueryParam("ascendingSort") String _ascSort,
                                           @QueryParam("ascendingWorklogSort") String _ascWorklogSort) {

        // Only validates the gadget parameters. The errors found go back in the response body, and
        // nothing is thrown for them.
        SimpleErrorCollection errors = validateParams(_retentionMode, _filterId, _numberToShow, _worklogHistory, _retentionTime, _lowTimeAction, _highTimeAction, _sortBy, _ascSort, _ascWorklogSort);

        return createValidationResponse(ErrorCollection.of(errors));
    }

    /**
     * Récupérer les valeurs du sort by
     * @return La liste des valeurs du sort by
     */
    @GET
    @Path("sortByAttributes/values")
    public Response getSortByAttributes() {

        SortingPortletValuesGenerator vg = new SortingPortletValuesGenerator();
        // Sort options are computed for the current user, passed under the "User" key.
        Map values = vg.getOptions(EasyMap.build("User", authenticationContext.getUser()));

        return createResponse200(convertToOptionsList(values));
    }

    /**
     * Retourne un {@link WorkedIssuesBean} contenant les lots de travail associés à leurs issues correspondantes en fonction
     *        des filtres passés en paramètre.
     * 
     * @param _retentionMode Mode de rétention
     * @param _filterId ID du filtre selectionné.
     * @param _numberToShow Nombre maximal de lots de travail à récupérer.
     * @return Une Response contenant des lots de travail.
     */
    @GET
    @Path("generateOld")
    public Response generate(@Context HttpServletRequest _request, 
                             @QueryParam("baseURL") String _baseURL,
                             @QueryParam("gadgetId") String _gadgetId,
                             @QueryParam("retentionMode") String _retentionMode,
                             @QueryParam("filterId") String _filterId,
                             @QueryParam("num") String _numberToShow,
                             @QueryParam("worklogHistory") String _worklogHistory,
                             @QueryParam("retentionTime") String _retentionTime,
                             @QueryParam("lowTimeAction") String _lowTimeAction,
                             @QueryParam("highTimeAction") String _highTimeAction,
                             @QueryParam("sortBy") String _sortBy,
                             @QueryParam("ascendingSort") String _ascSort) {

        // Errors are collected while the bean is built and then reported together as a single
        // RESTException.
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        // This endpoint does not check the license and takes no ascendingWorklogSort parameter,
        // unlike /generate.
        final WorkedIssuesBean workedIssuesBean = getWorkedIssuesBean(_baseURL, _gadgetId, _retentionMode, _filterId, _numberToShow, _worklogHistory, _retentionTime, _lowTimeAction, _highTimeAction, _sortBy, _ascSort, errors);

        if (errors.hasAnyErrors()) {
            throw new RESTException(ErrorCollection.of(errors));
        }

        return createResponse200(workedIssuesBean);
    }

    /**
     * Retourne un {@link WorkedIssuesBean} pour le gadget, après vérification de la licence.
     * @return Une Response contenant des lots de travail.
     */
    @GET
    @Path("generate")
    public Response generateGadget(@Context HttpServletRequest _request, 
                             @QueryParam("baseURL") String _baseURL,
                             @QueryParam("gadgetId") String _gadgetId,
                             @QueryParam("retentionMode") String _retentionMode,
                             @QueryParam("filterId") String _filterId,
                             @QueryParam("num") String _numberToShow,
                             @QueryParam("worklogHistory") String _worklogHistory,
                             @QueryParam("retentionTime") String _retentionTime,
                             @QueryParam("lowTimeAction") String _lowTimeAction,
                             @QueryParam("highTimeAction") String _highTimeAction,
                             @QueryParam("sortBy") String _sortBy,
                             @QueryParam("ascendingSort") String _ascSort, 
                             @QueryParam("ascendingWorklogSort") String _ascWorklogSort) {
        
        // The license check comes first, so an invalid license stops the request before any search
        // runs.
        this.resourcesHelper.assertLicenseValid();
        
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final WorkedIssuesBean workedIssuesBean = getWorkedIssuesBeanForGadget(_baseURL, _gadgetId, _retentionMode, _filterId, _numberToShow, _worklogHistory, _retentionTime, _lowTimeAction, _highTimeAction, _sortBy, _ascSort, _ascWorklogSort, errors);

        // If any error was collected, the partial bean is dropped and only the errors are
        // returned.
        if (errors.hasAnyErrors()) {
            throw new RESTException(ErrorCollection.of(errors));
        }

        return createResponse200(workedIssuesBean);
    }
}
