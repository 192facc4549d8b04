package fr.garbelia.myaatm.rest.worklogtype.scheme;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeEntityBean;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;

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
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * CRUD Rest Resources for worklog type scheme.
 *
 */
@Path("/worklogTypeScheme")
@AnonymousAllowed
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class WorklogTypeSchemeResources extends AbstractWorklogTypeSchemeResources {

    /**
     * Constructor.
     * @param _resourcesHelper {@link ResourcesHelper}
     * @param _authContext {@link JiraAuthenticationContext}
     * @param _jiraBaseUrls {@link JiraBaseUrls}
     * @param _worklogTypeConfigurationManager {@link WorklogTypeConfigurationManager}
     * @param _worklogTypeSchemeManager {@link WorklogTypeSchemeManager}
     * @param _worklogTypeSchemeBeanFactory {@link WorklogTypeSchemeBeanFactory}
     */
    @Inject
    public WorklogTypeSchemeResources(final ResourcesHelper _resourcesHelper,
                                      final JiraAuthenticationContext _authContext,
                                      final JiraBaseUrls _jiraBaseUrls,
                                      final WorklogTypeConfigurationManager _worklogTypeConfigurationManager,
                                      final WorklogTypeSchemeManager _worklogTypeSchemeManager,
                                      final WorklogTypeSchemeBeanFactory _worklogTypeSchemeBeanFactory) {
        super(_resourcesHelper, _authContext, _jiraBaseUrls, _worklogTypeConfigurationManager, _worklogTypeSchemeManager, _worklogTypeSchemeBeanFactory);
    }

    /**
     * Return worklog type scheme filtered with the scheme and operations expanded.
     *
     * @param _bean {@link WorklogTypeSchemeBean}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return {@link Response}
     */
    @POST
    @Path("/applyFilter")
    public Response applyFilter(final WorklogTypeSchemeBean _bean,
                                @Context final HttpServletRequest _request,
                                @Context final UriInfo _uriInfo) {

        authContext.getLoggedInUser();

        // Wraps the servlet request and URI info so the filtering step can read request variables
        // from a single object.
        final HttpVariablesProxy httpVariablesProxy = new HttpVariablesProxy(_request, _uriInfo);

        // The posted bean is the filter input only. The bean sent back is whatever the base class
        // builds from it.
        final WorklogTypeSchemeBean worklogTypeSchemeBean = this.applyFilter(_bean, httpVariablesProxy);

        // Answers 202 Accepted rather than 200, with the filtered bean as the body. The Location
        // header comes from the self URI of the submitted bean, not the returned one. Caching is
        // disabled because the result depends on the posted filter.
        return Response.status(Status.ACCEPTED)
                       .entity(worklogTypeSchemeBean)
                       .location(_bean.getSelf())
                       .cacheControl(CacheControl.never())
                       .build();
    }

    /**
     * Get a filtered set of worklog type schemes.
     * @param _request {@link HttpServletRequest}
     * @param _expand See {@link BeanFactoryContext}
     * @param _uriInfo {@link UriInfo}
     * @return Set of worklog type schemes
     */
    @GET
    @Path("filtered")
    public Response getFilteredWorklogTypeSchemes(@Context final HttpServletRequest _request,
                                                  @QueryParam("expand") final String _expand,
                                                  @Context final UriInfo _uriInfo) {
        // The administrator check is the first step, so no scheme data is read before it runs.
        resourcesHelper.assertAdministrator();

        final HttpVariablesProxy httpVariablesProxy = new HttpVariablesProxy(_request, _uriInfo);

        // The expand value goes through unchanged. A null query parameter reaches the bean context
        // as null here, unlike in the delete and update endpoints.
        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // The filter gets its request variables from the proxy built above, while the bean context
        // holds a proxy of its own.
        final List<WorklogTypeSchemeBean> filteredWorklogTypeSchemes = this.getFilteredWorklogTypeSchemes(httpVariablesProxy, beanCtxt);

        return Response.ok(filteredWorklogTypeSchemes)
                       .cacheControl(CacheControl.never())
                       .build();

    }

    /**
     * Returns all worklog type schemes.
     * @param _request {@link HttpServletRequest}
     * @param _expand See {@link BeanFactoryContext}.
     * @param _uriInfo {@link UriInfo}.
     * @return Set of worklog type schemes matching the request.
     */
    @GET
    @Path("all")
    public Response getWorklogTypeSchemes(@Context final HttpServletRequest _request,
                                          @QueryParam("expand") final String _expand,
                                          @Context final UriInfo _uriInfo) {

        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // Reuses the proxy held by the bean context, so listing and bean building read the same
        // request variables.
        final List<WorklogTypeSchemeBean> worklogTypeSchemeBeans = this.getWorklogTypeSchemes(beanCtxt.getHttpVariablesProxy(), beanCtxt);

        // Never cached, because the scheme list changes whenever an administrator edits schemes.
        return Response.ok(worklogTypeSchemeBeans)
                       .cacheControl(CacheControl.never())
                       .build();
    }

    /**
     * Creates a worklog type scheme from the given bean.
     * @param _bean Worklog type scheme bean
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return Response containing created bean.
     */
    @POST
    public Response createWorklogTypeScheme(final WorklogTypeSchemeBean _bean,
                                            @QueryParam("expand") final String _expand,
                                            @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        // The query parameter and the bean's own expand value are joined as-is, each null counting
        // as empty, with no separator added. For example, query "entities" with a null bean value
        // gives "entities", and query null with bean "projects" gives "projects".
        final String expand = (_expand == null ? "" : _expand) + (_bean.getExpand() == null ? "" : _bean.getExpand());

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), expand);

        final WorklogTypeSchemeBean worklogTypeSchemeBean = this.createWorklogTypeScheme(_bean, beanCtxt);

        // 201 Created, with the Location header taken from the self URI of the bean that the
        // create step returns.
        return Response.status(Status.CREATED)
                       .entity(worklogTypeSchemeBean)
                       .location(worklogTypeSchemeBean.getSelf())
                       .cacheControl(CacheControl.never())
                       .build();
    }

    /**
     * Returns all available Issue type for the given scheme.
     * @param _schemeId Id of a worklog type scheme.
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return Response containing all issue types that can be configured for the given Worklog Type Scheme.
     */
    @GET
    @Path("{schemeId}/availableIssueTypes")
    public Response getAvailableIssueTypes(@PathParam("schemeId") final Long _schemeId,
                                           @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        // No expansion applies to issue type beans, so the expand value is null.
        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), null);

        final List<IssueTypeJsonBean> transformIssueTypeToBeans = this.getAvailableIssueTypes(_schemeId, beanCtxt);

        // The base class helper builds the 200 response, so the headers set here differ from the
        // hand-built responses in this class.
        return this.createResponse200(transformIssueTypeToBeans);
    }

    /**
     * Returns the worklog Type Scheme related to the given Id.
     * @param _id Id of a worklog type scheme.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return The worklog Type Scheme related to the given Id.
     */
    @GET
    @Path("{schemeId}")
    public Response getWorklogTypeScheme(@PathParam("schemeId") final Long _id,
                                         @QueryParam("expand") final String _expand,
                                         @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        final WorklogTypeSchemeBean worklogTypeSchemeBean = this.getWorklogTypeScheme(_id, beanCtxt);

        // Location points back at the scheme's own self URI, taken from the bean that the lookup
        // returns.
        return Response.status(Status.OK)
                       .entity(worklogTypeSchemeBean)
                       .location(worklogTypeSchemeBean.getSelf())
                       .cacheControl(CacheControl.never())
                       .build();
    }

    /**
     * Returns the entities linked to the given worklog type scheme.
     * @param _idScheme Id of a worklog type scheme.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return Response that contains entities related to the given worklog type.
     */
    @GET
    @Path("{schemeId}/entities")
    public Response getWorklogTypeSchemeEntities(@PathParam("schemeId") final Long _idScheme,
                                                 @QueryParam("expand") final String _expand,
                                                 @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // The scheme id comes from the path, so entities of other schemes are not returned here.
        final List<WorklogTypeSchemeEntityBean> worklogTypeSchemeEntityBeans = this.getWorklogTypeSchemeEntities(_idScheme, beanCtxt);

        return this.createResponse200(worklogTypeSchemeEntityBeans);
    }

    /**
     * Update a couple Issue Type / Worklog Type Config associated to a worklog type scheme.
     * @param _schemeId Id of a worklog type scheme.
     * @param _schemeEntitytId Id of a scheme entity.
     * @param _bean the object that is sent from the client.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return the rest representation of the updated scheme entity.
     */
    @PUT
    @Path("{schemeId}/entity/{schemeEntityId}")
    public Response updateWorklogTypeSchemeEntity(@PathParam("schemeId") final Long _schemeId,
                                                  @PathParam("schemeEntityId") final Long _schemeEntitytId,
                                                  final WorklogTypeSchemeEntityBean _bean,
                                                  @QueryParam("expand") final String _expand,
                                                  @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // Both the scheme id and the entity id come from the path. The body supplies only the new
        // values.
        final WorklogTypeSchemeEntityBean worklogTypeSchemeEntityBean = this.updateWorklogTypeSchemeEntity(_schemeId, _schemeEntitytId, _bean, beanCtxt);

        return this.createResponse200(worklogTypeSchemeEntityBean);
    }

    /**
     * Create a new entity and links it to the related worklog type scheme.
     * @param _schemeId Id of a worklog type scheme.
     * @param _bean the object that is sent from the client.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return Response containing the Rest Worklog Type Scheme Entity Bean that has been created.
     */
    @POST
    @Path("{schemeId}/entity")
    public Response addWorklogTypeSchemeEntity(@PathParam("schemeId") final Long _schemeId,
                                               final WorklogTypeSchemeEntityBean _bean,
                                               @QueryParam("expand") final String _expand,
                                               @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // The new entity is tied to the scheme named in the path, not to any id inside the body.
        final WorklogTypeSchemeEntityBean worklogTypeSchemeEntityBean = this.addWorklogTypeSchemeEntity(_schemeId, _bean, beanCtxt);

        return this.createResponse200(worklogTypeSchemeEntityBean);
    }

    /**
     * Delete an entity.
     * @param _schemeId Id of a worklog type scheme.
     * @param _schemeEntityId Id of the entity to delete.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return Ok response.
     */
    @DELETE
    @Path("{schemeId}/entity/{schemeEntityId}")
    public Response deleteWorklogTypeSchemeEntity(@PathParam("schemeId") final Long _schemeId,
                                                  @PathParam("schemeEntityId") final Long _schemeEntityId,
                                                  @QueryParam("expand") final String _expand,
                                                  @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // The expand value is passed along although nothing is returned apart from an empty 200.
        this.deleteWorklogTypeSchemeEntity(_schemeId, _schemeEntityId, beanCtxt);

        return this.createResponse200();
    }

    /**
     * Delete a worklog type scheme by Id.
     * @param _id Id of a worklog type scheme.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return Ok response.
     */
    @DELETE
    @Path("{schemeId}")
    public Response deleteWorklogTypeScheme(@PathParam("schemeId") final Long _id,
                                            @QueryParam("expand") final String _expand,
                                            @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        // A null expand becomes an empty string before the bean context is built.
        final String expand = _expand == null ? "" : _expand;

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), expand);

        // Deletes the scheme named in the path. The response carries no body.
        this.deleteWorklogTypeScheme(_id, beanCtxt);

        return this.createResponse200();
    }

    /**
     * Update the worklog type scheme.
     * @param _id Id of a worklog type scheme.
     * @param _bean the object that is sent from the client.
     * @param _expand See {@link BeanFactoryContext}.
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return the rest representation of the WorklogTypeScheme that was updated.
     */
    @PUT
    @Path("{schemeId}")
    public Response updateWorklogTypeScheme(@PathParam("schemeId") final Long _id, final WorklogTypeSchemeBean _bean,
                                            @QueryParam("expand") final String _expand, @Context final HttpServletRequest _request,
                                            @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        // The expand value is merged as in create: query value first, then the body's value,
        // joined with no separator and with null counted as empty.
        final String expand = (_expand == null ? "" : _expand) + (_bean.getExpand() == null ? "" : _bean.getExpand());

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), expand);

        final WorklogTypeSchemeBean worklogTypeSchemeBean = this.updateWorklogTypeScheme(_id, _bean, beanCtxt);

        // Answers 200 with the updated bean. Its self URI becomes the Location header.
        return Response.status(Status.OK)
                       .entity(worklogTypeSchemeBean)
                       .location(worklogTypeSchemeBean.getSelf())
                       .cacheControl(CacheControl.never())
                       .build();
    }

    /**
     * Returns the related usage for the given worklog type scheme.
     * @param _id Id of a worklog type scheme.
     * @param _expand See {@link BeanFactoryContext}
     * @param _request {@link HttpServletRequest}
     * @param _uriInfo {@link UriInfo}
     * @return The related usage for the given worklog type scheme.
     */
    @GET
    @Path("{schemeId}/relatedUsage")
    public Response getRelatedUsage(@PathParam("schemeId") final Long _id,
                                    @QueryParam("expand") final String _expand,
                                    @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();

        final BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

        // The usage result is typed as Object, so any bean the base class returns is written out
        // as JSON.
        final Object worklogTypeUsageBean = this.getRelatedUsage(_id, beanCtxt);

        // Built without a Cache-Control header, unlike the other read endpoints in this class.
        return Response.ok()
                       .entity(worklogTypeUsageBean)
                       .build();
    }

}
