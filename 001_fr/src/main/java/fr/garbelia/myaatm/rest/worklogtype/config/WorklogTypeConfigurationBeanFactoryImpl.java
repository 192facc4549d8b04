/*
 * Builds WorklogTypeConfigurationBean instances for REST responses. The list method converts every
 * worklog type into a bean once and keys it by id. It then creates each configuration bean from
 * that shared map and sorts the list by the requested order, or by name ascending when none is
 * given. Each bean is an anonymous subclass whose init() fills in optional parts according to the
 * context's expand flags: the operation web items shown for the logged-in user, the worklog types
 * referenced by the configuration's entities, and the associated schemes, which are built only if
 * a scheme bean factory has been set. The self URI comes from the request base URI, the resource
 * class path and the configuration id.
 */
package fr.garbelia.myaatm.rest.worklogtype.config;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.util.dbc.Assertions;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.worklogtype.WorklogTypeBeanFactory;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.config.bean.WorklogTypeConfigurationBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.WorklogTypeSchemeBeanFactory;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeBean;
import fr.garbelia.myaatm.util.orderby.OrderBy;
import fr.garbelia.myaatm.util.orderby.OrderByComparator;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfigurationEntity;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class
		WorklogTypeConfigurationBeanFactoryImpl implements WorklogTypeConfigurationBeanFactory {

	private final JiraAuthenticationContext authenticationContext;
	private final WorklogTypeManager worklogTypeManager;
	private final WorklogTypeBeanFactory worklogTypeBeanFactory;
	private final DynamicWebInterfaceManager dynamicWebInterfaceManager;
	private final WorklogTypeConfigurationManager worklogTypeConfigurationManager;
	/**
	 * Not set by the constructor. It stays null until setWorklogTypeSchemeBeanFactory is called,
	 * and while it is null schemes are never expanded.
	 */
	private WorklogTypeSchemeBeanFactory worklogTypeSchemeBeanFactory;

	public WorklogTypeConfigurationBeanFactoryImpl(final JiraAuthenticationContext _authenticationContext,
										   final WorklogTypeManager _worklogTypeManager,
										   final WorklogTypeBeanFactory _worklogTypeBeanFactory,
										   final WorklogTypeConfigurationManager _worklogTypeConfigurationManager,
										   final DynamicWebInterfaceManager _dynamicWebInterfaceManager) {
		authenticationContext = _authenticationContext;
		worklogTypeManager = _worklogTypeManager;
		worklogTypeConfigurationManager = _worklogTypeConfigurationManager;
		worklogTypeBeanFactory = _worklogTypeBeanFactory;
		dynamicWebInterfaceManager = _dynamicWebInterfaceManager;
	}

	/**
	 * How an OrderBy field name maps to a bean property is decided by OrderByComparator, which is
	 * keyed on the bean class.
	 */
	private Comparator<WorklogTypeConfigurationBean> getComparator(OrderBy _orderBy) {
		OrderByComparator<WorklogTypeConfigurationBean> obc = new OrderByComparator<>(WorklogTypeConfigurationBean.class);
		Comparator<WorklogTypeConfigurationBean> comparator = obc.getComparator(_orderBy);
		return comparator;
	}

	@Override
	public List<WorklogTypeConfigurationBean> createWorklogTypeConfigurationBeans(Collection<WorklogTypeConfiguration> _worklogTypeConfigurations, OrderBy _orderBy, BeanFactoryContext _beanCtxt) {
		// Fails fast on a null element, before any bean is built.
		Assertions.containsNoNulls("worklogTypeConfigurations", _worklogTypeConfigurations);

		Comparator<WorklogTypeConfigurationBean> comparator = null;
		if (_orderBy != null) {
			comparator = getComparator(_orderBy);
		} else {
			// Default ordering when the caller passes none: the "name" field, ascending.
			OrderBy orderBy = new OrderBy("name", OrderBy.Direction.Asc);
			comparator = getComparator(orderBy);
		}
		List<WorklogTypeConfigurationBean> beans = new ArrayList<WorklogTypeConfigurationBean>(_worklogTypeConfigurations.size());
		// Built once per call and shared by every bean, so each worklog type is converted once per
		// call rather than once per configuration.
		Map<Integer, WorklogTypeBean> worklogTypesById = getWorklogTypeBeansById(_beanCtxt);
		for (WorklogTypeConfiguration worklogTypeConfigurationScheme : _worklogTypeConfigurations) {
			beans.add(createWorklogTypeConfigurationBean(worklogTypeConfigurationScheme, _beanCtxt, worklogTypesById));
		}
		// Sorts in place. The list returned is this same ArrayList.
		Collections.sort(beans,comparator);
		return beans;
	}

	/**
	 * Converts every worklog type the manager returns, keyed by its Integer id. A later type with
	 * an id already in the map replaces the earlier entry.
	 */
	private Map<Integer,WorklogTypeBean> getWorklogTypeBeansById(BeanFactoryContext _beanCtxt) {
		List<WorklogType> worklogTypes = worklogTypeManager.getWorklogTypes();
		Map<Integer, WorklogTypeBean> worklogTypeBeansById = new HashMap<>();
		for (WorklogType worklogType : worklogTypes) {
			worklogTypeBeansById.put(worklogType.getId(), worklogTypeBeanFactory.createWorklogTypeBean(worklogType,_beanCtxt));
		}
		return worklogTypeBeansById;
	}

	@Override
	public WorklogTypeConfigurationBean createWorklogTypeConfigurationBean(WorklogTypeConfiguration _worklogTypeConfiguration, BeanFactoryContext _beanCtxt) {
		// Builds the full worklog type map for a single configuration, so calling this in a loop
		// repeats that work. The list method builds the map only once.
		return createWorklogTypeConfigurationBean(_worklogTypeConfiguration,_beanCtxt,getWorklogTypeBeansById(_beanCtxt));
	}
	/**
	 * Public overload outside the interface, taking a map of worklog type beans by id that has
	 * already been built.
	 */
	public WorklogTypeConfigurationBean createWorklogTypeConfigurationBean(final WorklogTypeConfiguration _worklogTypeConfiguration,
	                                                                       final BeanFactoryContext _beanCtxt, final Map<Integer, WorklogTypeBean> _worklogTypes) {

		boolean	expandHuman = true;
		WorklogTypeConfigurationBean returnBean = null;
		Assertions.notNull("worklogTypeConfiguration", _worklogTypeConfiguration);

		// The expansion logic lives in the overridden init(), which captures this method's
		// parameters and the factory's fields. When init() runs is decided by
		// WorklogTypeConfigurationBean.
		returnBean = new WorklogTypeConfigurationBean(_worklogTypeConfiguration,
				createSelfURI(_worklogTypeConfiguration, _beanCtxt)) {
			@Override
			protected void init() {
				if (_beanCtxt.isExpandOps()) {
					setOperations(WorklogTypeConfigurationBeanFactoryImpl.this.getOperations(_worklogTypeConfiguration));
				}
				if (_beanCtxt.isExpandChildren()) {
					List<WorklogTypeBean> worklogTypeBeans = new ArrayList<>();
					WorklogTypeConfigurationEntity[] worklogTypeConfigurationEntities = _worklogTypeConfiguration.getEntities();
					for (WorklogTypeConfigurationEntity worklogTypeConfigurationEntity : worklogTypeConfigurationEntities) {
						// Entity ids are narrowed with intValue() to match the Integer keys.
						// Entities whose id has no matching worklog type are dropped. For example,
						// three entities of which one points to an unknown type yield a list of
						// two, kept in entity order.
						WorklogTypeBean worklogTypeBean = _worklogTypes.get(worklogTypeConfigurationEntity.getWorklogTypeId().intValue());
						if (worklogTypeBean != null) {
							worklogTypeBeans.add(worklogTypeBean);
						}
					}
					setWorklogTypes(worklogTypeBeans);
				}

				// Both conditions are required: the expand flag alone does nothing while no scheme
				// bean factory has been set.
				if (_beanCtxt.isExpandSchemes() && worklogTypeSchemeBeanFactory != null) {
					// Built from the HTTP variables alone, so this request's expand value is not
					// passed on to the nested scheme beans.
					BeanFactoryContext beanCtxt = new BeanFactoryContext(_beanCtxt.getHttpVariablesProxy());
					List<WorklogTypeScheme> worklogTypeSchemes = worklogTypeConfigurationManager.getAssociatedObjects(_worklogTypeConfiguration);
					// A null result leaves the schemes unset, while an empty list sets an empty
					// scheme list.
					if(worklogTypeSchemes!=null) {
						OrderBy orderBy = new OrderBy("name", OrderBy.Direction.Asc);
						List<WorklogTypeSchemeBean> createWorklogTypeSchemeBeans =
								worklogTypeSchemeBeanFactory
										.createWorklogTypeSchemeBeans(worklogTypeSchemes, orderBy, beanCtxt);
						setSchemes(createWorklogTypeSchemeBeans);
					}
				}
				// Runs after operations, worklog types and schemes have been set, so the parent's
				// init sees them.
				super.init();
			}
		};
		return returnBean;
	}


	@Override
	public IssueTypeJsonBean createIssueTypeBean(IssueType issueType) {
		return null;
	}


	private ArrayList<WebItemBean> getOperations(WorklogTypeConfiguration _worklogTypeConfiguration) {
		// The user and the configuration are passed under the interface's context keys, so the
		// web-item conditions for that location are evaluated against them.
		ApplicationUser loggedInUser = UserCompatibilityHelper.toApplicationUser(authenticationContext.getLoggedInUser());
		final Map<String, Object> params = MapBuilder.<String, Object>newBuilder().add(CTX_WORKLOGTYPE_CONFIGURATION, _worklogTypeConfiguration)
                .add(CTX_USER, loggedInUser)
                .toMutableMap();
		// Only the items the manager reports as displayable for this location and these parameters
		// become WebItemBeans, in the order the manager returns them.
		final Iterable<WebItem> displayableWebItems = dynamicWebInterfaceManager.getDisplayableWebItems(WORKLOGTYPE_CONFIGURATION_OPERATIONS_WEB_LOCATION, params);
		ArrayList<WebItemBean> webItemBeans = new ArrayList<>();
		for(WebItem webItem : displayableWebItems) {
			webItemBeans.add(new WebItemBean(webItem));
		}
		return webItemBeans;

	}

	private URI createSelfURI(WorklogTypeConfiguration _worklogTypeConfigurationScheme, BeanFactoryContext _beanCtxt) {
		URI uri = null;
		// Base URI, then the resource class's @Path, then the id. For example, id 42 gives a path
		// ending in worklogTypeConfiguration/42.
		uri = _beanCtxt.getHttpVariablesProxy().uriInfo.getBaseUriBuilder().path(WorklogTypeConfigurationResources.class)
				.path(String.valueOf(_worklogTypeConfigurationScheme.getId())).build();
		return uri;
	}

	@Override
	public void setWorklogTypeSchemeBeanFactory(WorklogTypeSchemeBeanFactory worklogTypeSchemeBeanFactory) {
		this.worklogTypeSchemeBeanFactory = worklogTypeSchemeBeanFactory;
	}
}
