/*
 * Serves worklog types as a JSON REST resource under /worklogType. Each endpoint wraps the servlet
 * request and URI info in an HttpVariablesProxy and builds a BeanFactoryContext, usually with the
 * caller's expand string. It then hands the work to the inherited method of the same name and
 * turns the returned bean into a Response. The two merge endpoints assert administrator rights
 * first. Create, update and the two default endpoints first call
 * UserCompatibilityHelper.getLoggedInApplicationUser. AllowedWorlogtypes is a JAXB wrapper that
 * puts a list under an items element.
 */
package fr.garbelia.myaatm.rest.worklogtype;

import static com.atlassian.jira.rest.api.http.CacheControl.never;

import com.atlassian.jira.rest.v1.util.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.worklogtype.bean.DeleteAndReplaceWorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeMoveBean;
import fr.garbelia.myaatm.upgrade.UpgradeTask_001;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Path ("/worklogType")
@Consumes ({MediaType.APPLICATION_JSON})
@Produces ({MediaType.APPLICATION_JSON})
public class WorklogTypeResource extends AbstractWorklogTypeResource
{
	// Every injected collaborator goes straight to the superclass; resourcesHelper and
	// authContext, used below but not declared here, come from it.
	@Inject
	public WorklogTypeResource(ResourcesHelper _resourcesHelper, JiraAuthenticationContext _authContext, WorklogTypeManager _worklogTypeManager,
		WorklogTypeAccessor _worklogTypeAccessor, WorklogTypeBeanFactory _worklogTypeBeanFactory, UpgradeTask_001 _upgradeTask_001)
	{
		super(_resourcesHelper, _authContext, _worklogTypeManager, _worklogTypeAccessor, _worklogTypeBeanFactory, _upgradeTask_001);
	}

	@SuppressWarnings ("unused")
	@GET
	@Path ("icons")
	public Response getIcons(@Context HttpServletRequest _request, @QueryParam ("expand") String _expand, @Context UriInfo _uriInfo)
	{
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

		return Response.ok(getIcons(beanCtxt)).cacheControl(CacheControl.NO_CACHE).build();
	}

	// Serves the worklogTypes path with the same response as the all path, passing all three
	// arguments on unchanged.
	@SuppressWarnings ("unused")
	@GET
	@Path ("worklogTypes")
	public Response getAllWorklogTypesOld(@Context HttpServletRequest _request, @QueryParam ("expand") String _expand, @Context UriInfo _uriInfo)
	{
		return getAllWorklogTypes(_request, _expand, _uriInfo);
	}

	@GET
	@Path ("all")
	public Response getAllWorklogTypes(@Context HttpServletRequest _request, @QueryParam ("expand") String _expand, @Context UriInfo _uriInfo)
	{
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

		return Response.ok(getAllWorklogTypes(beanCtxt)).cacheControl(CacheControl.NO_CACHE).build();
	}

	@SuppressWarnings ("unused")
	@POST
	@Path ("allowed/{issueId}")
	public Response getAllowedWorklogTypes(@Context HttpServletRequest _request, @PathParam ("issueId") String _issueId, @Context UriInfo _uriInfo)
	{
		// This endpoint takes no expand parameter, so the context gets an empty string. The issue
		// id arrives as text, and new Long throws NumberFormatException for a value such as abc.
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), "");

		return Response.ok(getAllowedWorklogTypes(new Long(_issueId), beanCtxt)).cacheControl(CacheControl.NO_CACHE).build();
	}

	@SuppressWarnings ("unused")
	@GET
	@Path ("{id}")
	public Response getWorklogType(@PathParam ("id") Integer _id, @QueryParam ("expand") String _expand, @Context HttpServletRequest _request,
		@Context UriInfo _uriInfo)
	{
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

		// Single-item reads set no cache control, unlike the icon and list endpoints, which send
		// NO_CACHE.
		return Response.ok().entity(getWorklogTypeBean(_id, beanCtxt)).build();
	}

	@SuppressWarnings ("unused")
	@GET
	@Path ("{id}/relatedUsage")
	public Response getRelatedUsage(@PathParam ("id") Integer _id, @QueryParam ("expand") String _expand, @Context HttpServletRequest _request,
		@Context UriInfo _uriInfo)
	{
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);

		return Response.ok().entity(getWorklogTypeUsageBean(_id, beanCtxt)).build();
	}

	@SuppressWarnings ("unused")
	@POST
	@Path ("{id}/merge")
	@Consumes ({MediaType.APPLICATION_JSON})
	public Response mergeWorklogType(@PathParam ("id") Integer _id, DeleteAndReplaceWorklogTypeBean _replacementBean,
		@Context HttpServletRequest _request, @Context UriInfo _uriInfo)
	{
		// The administrator check comes before the context is built or the body's target id is
		// read.
		resourcesHelper.assertAdministrator();

		// No expand string is passed, so the one-argument BeanFactoryContext constructor is used.
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo));

		Integer fromWorklogTypeId = _id;
		// Here moveWorklogsTo must be present, because intValue on a null target throws
		// NullPointerException; mergeAndRemove substitutes -1 instead.
		Integer toWorklogTypeId = _replacementBean.getMoveWorklogsTo().intValue();

		// The boolean is false here and true in mergeAndRemoveWorklogType; that flag and the null
		// handling of the target are the only differences between the two endpoints.
		WorklogTypeBean worklogTypeBean = mergeWorklogType(fromWorklogTypeId, toWorklogTypeId, beanCtxt, false);
		return Response.ok().entity(worklogTypeBean).build();
	}

	@SuppressWarnings ("unused")
	@POST
	@Path ("{id}/mergeAndRemove")
	@Consumes ({MediaType.APPLICATION_JSON})
	public Response mergeAndRemoveWorklogType(@PathParam ("id") Integer _id, DeleteAndReplaceWorklogTypeBean _replacementBean,
		@Context HttpServletRequest _request, @Context UriInfo _uriInfo)
	{
		resourcesHelper.assertAdministrator();

		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo));

		Integer fromWorklogTypeId = _id;
		// A body with no moveWorklogsTo, such as {}, sends toWorklogTypeId -1 to the inherited
		// merge in place of a real type id.
		Integer toWorklogTypeId = (_replacementBean.getMoveWorklogsTo() != null) ? _replacementBean.getMoveWorklogsTo().intValue() : -1;

		WorklogTypeBean worklogTypeBean = mergeWorklogType(fromWorklogTypeId, toWorklogTypeId, beanCtxt, true);
		return Response.ok().entity(worklogTypeBean).build();
	}

	@POST
	public Response createWorklogType(WorklogTypeBean _bean, @QueryParam ("expand") String _expand, @Context HttpServletRequest _request,
		@Context UriInfo _uriInfo)
	{
		// The query and body expand strings are joined with no separator, and a null on either
		// side counts as empty. For example, query a and body b give ab.
		WorklogTypeBean updatedWorklogTypeBean;

		//Merge in any extra expands that the caller passed in.
		String expand = (_expand == null ? "" : _expand) + (_bean.getExpand() == null ? "" : _bean.getExpand());

		// The returned user is not kept; the call is only made before the context and bean are
		// built.
		UserCompatibilityHelper.getLoggedInApplicationUser(authContext);

		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), expand);
		updatedWorklogTypeBean = createWorklogType(_bean, beanCtxt);

		// Answers 201 Created with the Location header taken from the self link of the bean the
		// superclass returned, plus never-cache headers.
		return Response.status(Response.Status.CREATED).entity(updatedWorklogTypeBean).location(updatedWorklogTypeBean.getSelf())
			.cacheControl(never()).build();
	}

	@PUT
	@Path ("{id}")
	public Response updateWorklogType(@PathParam ("id") String _id, WorklogTypeBean _bean, @QueryParam ("expand") String _expand,
		@Context HttpServletRequest _request, @Context UriInfo _uriInfo)
	{
		// Here the id is a String path segment, unlike the Integer of the other endpoints. The
		// Integer.valueOf call below throws NumberFormatException for text such as x1. Expands
		// merge as in createWorklogType.
		WorklogTypeBean updatedWorklogTypeBean;

		//Merge in any extra expands that the caller passed in.
		String expand = (_expand == null ? "" : _expand) + (_bean.getExpand() == null ? "" : _bean.getExpand());

		UserCompatibilityHelper.getLoggedInApplicationUser(authContext);

		// The path names the worklog type to update, whatever id the body carries.
		_bean.setId(Integer.valueOf(_id));
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), expand);
		updatedWorklogTypeBean = updateWorklogType(_bean, beanCtxt);

		// Answers 200 with the same Location and never-cache handling as create.
		return Response.status(Response.Status.OK).entity(updatedWorklogTypeBean).location(updatedWorklogTypeBean.getSelf())
			.cacheControl(never()).build();
	}

	// PUT and DELETE share the {id}/default path: this method delegates to setAsDefault and the
	// DELETE below to clearDefault, and each returns the updated bean.
	@PUT
	@Path ("{id}/default")
	@SuppressWarnings ("unused")
	public Response setAsDefault(@PathParam ("id") Integer _id, @QueryParam ("expand") String _expand, @Context HttpServletRequest _request,
		@Context UriInfo _uriInfo)
	{
		WorklogTypeBean updatedWorklogTypeBean;

		UserCompatibilityHelper.getLoggedInApplicationUser(authContext);

		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		updatedWorklogTypeBean = setAsDefault(_id, beanCtxt);

		return Response.ok().entity(updatedWorklogTypeBean).build();
	}

	@DELETE
	@Path ("{id}/default")
	@SuppressWarnings ("unused")
	public Response clearDefault(@PathParam ("id") Integer _id, @QueryParam ("expand") String _expand, @Context HttpServletRequest _request,
		@Context UriInfo _uriInfo)
	{
		WorklogTypeBean updatedWorklogTypeBean;

		// Same login call as setAsDefault, made before the inherited clearDefault runs.
		UserCompatibilityHelper.getLoggedInApplicationUser(authContext);

		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		updatedWorklogTypeBean = clearDefault(_id, beanCtxt);

		return Response.ok().entity(updatedWorklogTypeBean).build();
	}

	@POST
	@Path ("{id}/move")
	@SuppressWarnings ("unused")
	public Response moveWorklogType(@PathParam ("id") Integer _id, @QueryParam ("expand") String _expand,
		WorklogTypeMoveBean _worklogTypeMoveBean, @Context HttpServletRequest _request, @Context UriInfo _uriInfo)
	{
		WorklogTypeBean updatedWorklogTypeBean;

		// The new position comes from the WorklogTypeMoveBean body. Unlike the other write
		// endpoints, this one makes no login or administrator call before delegating.
		BeanFactoryContext beanCtxt = new BeanFactoryContext(new HttpVariablesProxy(_request, _uriInfo), _expand);
		updatedWorklogTypeBean = moveWorklogType(_id, _worklogTypeMoveBean, beanCtxt);

		return Response.ok().entity(updatedWorklogTypeBean).build();
	}

	// A JAXB root element whose items field is serialised as an items element. The private
	// no-argument constructor gives JAXB the no-argument constructor it needs to create instances.
	@XmlRootElement
	public static class AllowedWorlogtypes
	{
		@XmlElement
		private List items;

		private AllowedWorlogtypes()
		{
		}

		public AllowedWorlogtypes(List _items)
		{
			items = _items;
		}
	}

}
