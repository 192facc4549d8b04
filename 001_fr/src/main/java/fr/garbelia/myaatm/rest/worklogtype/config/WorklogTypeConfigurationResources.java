/*
 * JAX-RS resource at /worklogTypeConfiguration that exposes worklog type configurations as JSON
 * for listing, filtering, creating, reading, updating and deleting. Each handler wraps the servlet
 * request and UriInfo in an HttpVariablesProxy and builds a BeanFactoryContext from it and the
 * expand value. It then calls the inherited method of the same name and wraps the result in a
 * Response with caching turned off. The class is marked @AnonymousAllowed, so access is checked
 * per method, and most handlers call resourcesHelper.assertAdministrator before doing any work.
 * For the create and update endpoints, the expand value is the query parameter joined to the
 * bean's own expand field.
 */
package fr.garbelia.myaatm.rest.worklogtype.config;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.exception.EntityException;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.worklogtype.config.bean.WorklogTypeConfigurationBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.WorklogTypeSchemeBeanFactory;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;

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
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/worklogTypeConfiguration")
@AnonymousAllowed
@Consumes({ "application/json" })
@Produces({ "application/json" })
public class WorklogTypeConfigurationResources extends AbstractWorklogTypeConfigurationResources {
    // Hands every collaborator to AbstractWorklogTypeConfigurationResources. The fields used
    // below, such as resourcesHelper, authContext and the managers and factories, are inherited
    // from it.
    @Inject
    public WorklogTypeConfigurationResources(ResourcesHelper _resourcesHelper,
                                             JiraAuthenticationContext _authContext,
                                             WorklogTypeConfigurationManager _worklogTypeConfigurationSchemeManager,
                                             WorklogTypeManager _worklogTypeManager,
                                             WorklogTypeConfigurationBeanFactory _worklogTypeConfigurationSchemeBeanFactory,
                                             WorklogTypeSchemeBeanFactory _worklogTypeSchemeBeanFactory) {
        super(_resourcesHelper, _authContext, _worklogTypeConfigurationSchemeManager,
                _worklogTypeManager, _worklogTypeConfigurationSchemeBeanFactory, _worklogTypeSchemeBeanFactory);
    }

    // Answers 202 Accepted with the filtered bean. The Location header is taken from the incoming
    // bean's self URI, not from the result's.
    @POST
    @Path("/applyFilter")
    public Response applyFilter(final WorklogTypeConfigurationBean _bean, @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        authContext.getLoggedInUser();
        HttpVariablesProxy httpVariablesProxy = new HttpVariablesProxy(_request,_uriInfo);
        WorklogTypeConfigurationBean worklogTypeConfigurationBean = applyFilter(_bean,httpVariablesProxy);
        return
                Response.status(Response.Status.ACCEPTED)
                        .entity(worklogTypeConfigurationBean)
                        .location(_bean.getSelf())
                        .cacheControl(CacheControl.never()).build();
    }

    // Same listing shape as "all", but routed through the inherited filtering method, which also
    // receives the HTTP variables proxy.
    @GET
    @Path("filtered")
    public Response getFilteredWorklogTypeConfigurationSchemes
            (@Context HttpServletRequest _request, @QueryParam("expand") String _expand, @Context UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();
        HttpVariablesProxy httpVariablesProxy = new HttpVariablesProxy(_request,_uriInfo);
        BeanFactoryContext beanCtxt = new BeanFactoryContext(httpVariablesProxy, _expand);

        List<WorklogTypeConfigurationBean> worklogTypeConfigurationSchemeBeans = getFilteredWorklogTypeConfigurationSchemes(httpVariablesProxy, beanCtxt);
        return Response.ok(worklogTypeConfigurationSchemeBeans).cacheControl(CacheControl.never()).build();
    }

    @GET
    @Path("all")
    public Response getWorklogTypeConfigurationSchemes(@Context HttpServletRequest _request, @QueryParam("expand") String _expand, @Context UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request,_uriInfo), _expand);

        List<WorklogTypeConfigurationBean> worklogTypeConfigurationSchemeBeans = getWorklogTypeConfigurationSchemes(beanCtxt);
        return Response.ok(worklogTypeConfigurationSchemeBeans).cacheControl(CacheControl.never()).build();
    }

    @POST
    public Response createWorklogTypeConfigurationScheme(WorklogTypeConfigurationBean _bean, @QueryParam("expand") String _expand, @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        // Joins the two expand sources with no separator: query "a" and bean "b" give "ab", and a
        // null on either side adds nothing. This runs before the administrator check, so the
        // request body must be present at this point.
        String expand = ((_expand == null) ? "" : _expand) + ((_bean.getExpand() == null) ? "" : _bean.getExpand());
        resourcesHelper.assertAdministrator();
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request,_uriInfo), expand);

        WorklogTypeConfigurationBean worklogTypeConfigurationSchemeBean = createWorklogTypeConfigurationScheme(_bean, beanCtxt);
        // 201 Created, with Location set to the self URI of the newly built bean.
        return
                Response.status(Response.Status.CREATED)
                        .entity(worklogTypeConfigurationSchemeBean)
                        .location(worklogTypeConfigurationSchemeBean.getSelf())
                        .cacheControl(CacheControl.never()).build();
    }

    // The id is bound as a Long; a path segment that is not a number is rejected by JAX-RS before
    // this method runs.
    @GET
    @Path("{id}")
    public Response getWorklogTypeConfigurationScheme(@PathParam("id") Long _id, @QueryParam("expand") String _expand, @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request,_uriInfo), _expand);
        WorklogTypeConfigurationBean worklogTypeConfigurationBean = getWorklogTypeConfigurationScheme(_id, beanCtxt);

        return Response.status(Response.Status.OK).entity(worklogTypeConfigurationBean).location(worklogTypeConfigurationBean.getSelf())
                .cacheControl(CacheControl.never())
                .build();

    }

    // This PUT and the one on {id}/entities share the bean type and the expand handling. They
    // differ only in which inherited update method they call.
    @PUT
    @Path("{id}")
    public Response updateWorklogTypeConfigurationSchemeOnly(@PathParam("id") Long _id, WorklogTypeConfigurationBean _bean, @QueryParam("expand") String _expand, @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();
        // Same expand joining as in create, but here it runs after the administrator check.
        String expand = (_expand == null ? "" : _expand) + ((_bean.getExpand() == null) ? "" : _bean.getExpand());
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request,_uriInfo), expand);

        WorklogTypeConfigurationBean worklogTypeConfigurationSchemeBean = updateWorklogTypeConfigurationSchemeOnly(_id, _bean, beanCtxt);
        return
                Response.status(Response.Status.OK)
                        .entity(worklogTypeConfigurationSchemeBean)
                        .location(worklogTypeConfigurationSchemeBean.getSelf())
                        .cacheControl(CacheControl.never()).build();
    }

    @DELETE
    @Path("{id}")
    public Response delete(@PathParam("id") String _id) {
        resourcesHelper.assertAdministrator();
        WorklogTypeConfiguration worklogTypeScheme = assertWorklogTypeConfiguration(_id);
        JiraServiceContextImpl jiraServiceContext = new JiraServiceContextImpl(authContext.getLoggedInUser());
        // An EntityException from deleteScheme prints its stack trace and returns 500 with no
        // body. Success returns 204 No Content.
        try {
            worklogTypeConfigurationSchemeManager.deleteScheme(worklogTypeScheme.getId());
        } catch (EntityException e) {
            e.printStackTrace();
            return Response.serverError().cacheControl(CacheControl.never()).build();
        }
        return Response
                .noContent()
                .cacheControl(CacheControl.never())
                .build();
    }

    @PUT
    @Path("{id}/entities")
    public Response updateWorklogTypeConfigurationScheme(@PathParam("id") Long _id, WorklogTypeConfigurationBean _bean, @QueryParam("expand") String _expand, @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        resourcesHelper.assertAdministrator();
        String expand = (_expand == null ? "" : _expand) + ((_bean.getExpand() == null) ? "" : _bean.getExpand());
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request,_uriInfo), expand);

        WorklogTypeConfigurationBean worklogTypeConfigurationSchemeBean = updateWorklogTypeConfigurationScheme(_id, _bean, beanCtxt);
        return Response.status(Response.Status.OK).entity(worklogTypeConfigurationSchemeBean).location(worklogTypeConfigurationSchemeBean.getSelf())
                .cacheControl(CacheControl.never())
                .build();

    }


    @GET
    @Path("{id}/relatedUsage")
    public Response getRelatedUsage(@PathParam("id") Long _id, @QueryParam("expand") final String _expand,
                                    @Context HttpServletRequest _request, @Context UriInfo _uriInfo) {
        BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
        // Installs the scheme bean factory on the shared configuration bean factory, which expands
        // schemes only once one is set. The setting remains on that factory for all later calls.
        worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);
        SchemeManager.SchemeResult<WorklogTypeConfiguration> result =
                worklogTypeConfigurationSchemeManager.getWorklogTypeConfigurationScheme(_id);
        // An invalid lookup result for the id answers 400 Bad Request.
        if (!result.isValid()) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.status(Response.Status.BAD_REQUEST).build();

    }

}
