/*
 * Builds the REST beans that describe worklog types. createWorklogTypeBean marks a type as the
 * default by comparing its id with the manager's default type, builds its self URI from the
 * request's base URI, and, when the context asks for expanded operations, attaches the web items
 * that are displayable for that type. The list and usage methods both route each type through
 * createWorklogTypeBean, so they share the same default flag and URI logic. The two inner classes
 * fill beans through the builder instead, copying only the type's own fields.
 */
package fr.garbelia.myaatm.rest.worklogtype;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.util.dbc.Assertions;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;
import com.google.common.base.Function;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeUsageBean;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.collections.Transformer;

/**
 * Default implementation of {@link WorklogTypeBeanFactory}.
 */
public class WorklogTypeBeanFactoryImpl implements WorklogTypeBeanFactory
{
	/**
	 * Read only to find the logged-in user, who is passed to the operation web-item conditions.
	 */
	private final JiraAuthenticationContext authContext;
	/**
	 * Resolves which operation web items are displayable for a given context map.
	 */
	private final DynamicWebInterfaceManager dynamicWebInterfaceManager;

	/**
	 * Supplies the default type that every bean is compared against.
	 */
	private final WorklogTypeManager worklogTypeManager;

	public WorklogTypeBeanFactoryImpl(JiraAuthenticationContext _authContext, DynamicWebInterfaceManager _dynamicWebInterfaceManager,
		WorklogTypeManager _worklogTypeManager)
	{
		authContext = _authContext;
		dynamicWebInterfaceManager = _dynamicWebInterfaceManager;
		worklogTypeManager = _worklogTypeManager;
	}

	@Override
	public WorklogTypeBean createWorklogTypeBean(WorklogType _worklogType, BeanFactoryContext _beanCtxt)
	{
		Assertions.notNull("_worklogType", _worklogType);

		WorklogType defaultWorklogType = worklogTypeManager.getDefaultWorklogType();
		// When no default is configured, every bean is marked as non-default.
		boolean isDefaultWorklogType = (defaultWorklogType != null) && (defaultWorklogType.getId() == _worklogType.getId());

		// The web-item lookup runs only when the context asks for operations, and the expand
		// marker tells the client that the operations field is filled in.
		if (_beanCtxt.isExpandOps())
		{
			WorklogTypeBean returnBean =
				new WorklogTypeBean(_worklogType, isDefaultWorklogType, createSelfURI(_worklogType, _beanCtxt),
					getOperations(_worklogType, _beanCtxt));
			returnBean.setExpand("operations");
			return returnBean;
		}
		return new WorklogTypeBean(_worklogType, isDefaultWorklogType, createSelfURI(_worklogType, _beanCtxt));

	}

	@Override
	public List<WorklogTypeBean> createWorklogTypeBeans(Collection<? extends WorklogType> _worklogTypes, BeanFactoryContext _beanCtxt)
	{
		// A null element fails here before any bean is built, and an empty collection yields an
		// empty list.
		Assertions.containsNoNulls("worklogTypes", _worklogTypes);

		List<WorklogTypeBean> beans = new ArrayList<WorklogTypeBean>(_worklogTypes.size());
		for (WorklogType worklogType : _worklogTypes)
		{
			beans.add(this.createWorklogTypeBean(worklogType, _beanCtxt));
		}
		return beans;
	}

	private URI createSelfURI(WorklogType _worklogType, BeanFactoryContext _beanCtxt)
	{
		URI uri = null;

		// Needs the context's HTTP variables proxy to hold the current request's UriInfo.
		UriBuilder uriBuilder = _beanCtxt.getHttpVariablesProxy().uriInfo.getBaseUriBuilder();
		// Appends the resource class path and then the id, so type 5 gives the base URI, then the
		// resource path, then "/5".
		uri = uriBuilder.path(WorklogTypeResource.class).path(String.valueOf(_worklogType.getId())).build();

		return uri;

	}

	private ArrayList<WebItemBean> getOperations(WorklogType _worklogType, BeanFactoryContext _beanCtx)
	{
		ApplicationUser loggedInUser = UserCompatibilityHelper.getLoggedInApplicationUser(authContext);
		// The map below always carries a null project, so the web-item conditions see no project.
		Project project = null;

		@SuppressWarnings("unchecked")
		Map<String, Object> params = MapBuilder.<String, Object>newBuilder().add("worklogType", _worklogType).add("user", loggedInUser).add("project",
			project).toMutableMap();

		// Only items in this section whose conditions pass for the map's worklog type, user and
		// project are returned, in the order the manager yields them.
		Iterable<WebItem> displayableWebItems =
			dynamicWebInterfaceManager.getDisplayableWebItems("myaatm.admin.worklogType.operations", params);

		ArrayList<WebItemBean> webItemBeans = new ArrayList<WebItemBean>();
		for (WebItem webItem : displayableWebItems)
		{
			webItemBeans.add(new WebItemBean(webItem));
		}

		return webItemBeans;
	}

	/**
	 * Casts its input, so any object that is not a WorklogType throws ClassCastException.
	 */
	public class WorklogTypeToWorklogTypeBean implements Transformer
	{
		@Override
		public WorklogTypeBean transform(Object o)
		{
			WorklogType worklogType = (WorklogType) o;

			WorklogTypeBean.Builder builder = WorklogTypeBean.Builder.newBuilder();

			WorklogTypeBean worklogTypeBean =
				builder.setName(worklogType.getName()).setDescription(worklogType.getDescription()).setId(worklogType.getId())
					.setIconUrl(worklogType.getIconUrl()).setLinkedRole(worklogType.getLinkedRole()).setColor(worklogType.getColor())
					.setSequence(worklogType.getSequence()).build();

			return worklogTypeBean;
		}
	}

	/**
	 * Guava counterpart of the transformer above, which copies the same seven fields.
	 */
	public class ToWorklogTypeBean implements Function<WorklogType, WorklogTypeBean>
	{
		@Override
		public WorklogTypeBean apply(@Nullable final WorklogType worklogType)
		{
			WorklogTypeBean.Builder builder = WorklogTypeBean.Builder.newBuilder();

			return builder.setName(worklogType.getName()).setDescription(worklogType.getDescription()).setId(worklogType.getId())
				.setIconUrl(worklogType.getIconUrl()).setLinkedRole(worklogType.getLinkedRole()).setColor(worklogType.getColor())
				.setSequence(worklogType.getSequence()).build();
		}
	}

	@Override
	public WorklogTypeUsageBean createWorklogTypeUsageBean(WorklogType _worklogType, int _usageCount, Map<String, Integer> _usageInProjects,
		Collection<String> _projectIds, BeanFactoryContext _beanCtxt)
	{
		// The usage bean wraps the full bean, so it also carries the default flag, the self URI
		// and any requested operations, while the counts and project ids pass through unchanged.
		WorklogTypeBean worklogTypeBean = createWorklogTypeBean(_worklogType, _beanCtxt);
		return new WorklogTypeUsageBean(worklogTypeBean, _usageCount, _usageInProjects, _projectIds);
	}
}
