/*
 * Converts worklog type scheme records and their entities into REST beans.
 * createWorklogTypeSchemeBeans builds one bean per scheme through createWorklogTypeSchemeBean,
 * then sorts them with a comparator built from an OrderBy. Which parts each bean carries depends
 * on the BeanFactoryContext flags. With expanded children it gets entity beans and issue type JSON
 * beans; operations, associated projects and human-readable names are filled in init() overrides
 * of anonymous bean subclasses. Operations come from displayable web items in fixed locations,
 * with the scheme or entity and the logged-in user as context.
 */
package fr.garbelia.myaatm.rest.worklogtype.scheme;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.rest.v2.issue.IssueTypeBeanBuilder;
import com.atlassian.jira.rest.v2.issue.project.ProjectBeanFactory;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.util.dbc.Assertions;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.schemes.bean.AssociatedProjectBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeEntityBean;
import fr.garbelia.myaatm.util.orderby.OrderBy;
import fr.garbelia.myaatm.util.orderby.OrderByComparator;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorklogTypeSchemeBeanFactoryImpl implements WorklogTypeSchemeBeanFactory {
	
	/**
	 * Supplies the logged-in user that both getOperations overloads pass to the web item
	 * conditions.
	 */
	private final JiraAuthenticationContext authenticationContext;
	private final JiraBaseUrls jiraBaseUrls;
	private final WorklogTypeSchemeManager worklogTypeSchemeManager;
	private final WorklogTypeConfigurationManager worklogTypeConfigurationManager;
	private final DynamicWebInterfaceManager dynamicWebInterfaceManager;
	private final ProjectBeanFactory projectBeanFactory;

	/**
	 * The scheme and configuration managers serve later lookups of issue types, associated
	 * projects and configuration names; the ProjectBeanFactory is fetched from the OSGi component
	 * registry instead of being passed in.
	 */
	public WorklogTypeSchemeBeanFactoryImpl(JiraAuthenticationContext _authenticationContext, JiraBaseUrls _jiraBaseUrls,
	        WorklogTypeSchemeManager _worklogTypeSchemeManager,
	        WorklogTypeConfigurationManager _worklogTypeConfigurationManager,
	        DynamicWebInterfaceManager _dynamicWebInterfaceManager) {
		this.authenticationContext = _authenticationContext;
		this.jiraBaseUrls = _jiraBaseUrls;
		this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
		this.worklogTypeConfigurationManager = _worklogTypeConfigurationManager;
		this.dynamicWebInterfaceManager = _dynamicWebInterfaceManager;
		this.projectBeanFactory = ComponentAccessor.getOSGiComponentInstanceOfType(ProjectBeanFactory.class);
	}

	/**
	 * Ordering rules, such as the property and direction named by the OrderBy, are resolved by
	 * OrderByComparator against the WorklogTypeSchemeBean class.
	 */
	private Comparator<WorklogTypeSchemeBean> getSchemeComparator(OrderBy _orderBy) {
        OrderByComparator<WorklogTypeSchemeBean> obc = new OrderByComparator<WorklogTypeSchemeBean>(WorklogTypeSchemeBean.class);
        Comparator<WorklogTypeSchemeBean> comparator = obc.getComparator(_orderBy);
        return comparator;
    }
	
	@Override
	public List<WorklogTypeSchemeBean> createWorklogTypeSchemeBeans(Collection<WorklogTypeScheme> _worklogTypeSchemes,
	        OrderBy _orderBy, BeanFactoryContext _beanCtxt) {
	    // Fails before any bean is built if the collection holds a null element.
	    Assertions.containsNoNulls("worklogTypeSchemes", _worklogTypeSchemes);
        Comparator<WorklogTypeSchemeBean> comparator = null;
        if (_orderBy != null) {
            comparator = getSchemeComparator(_orderBy);
        } else {
            // Without an explicit ordering, schemes are sorted by their "name" property in
            // ascending order.
            OrderBy orderBy = new OrderBy("name", OrderBy.Direction.Asc);
            comparator = getSchemeComparator(orderBy);
        }
        // Presized to the input size, since exactly one bean is added per scheme.
        List<WorklogTypeSchemeBean> beans = new ArrayList<WorklogTypeSchemeBean>(_worklogTypeSchemes.size());
        for (WorklogTypeScheme worklogTypeScheme : _worklogTypeSchemes) {
            beans.add(createWorklogTypeSchemeBean(worklogTypeScheme, _beanCtxt));
        }
        // Collections.sort is stable, so schemes whose keys compare equal keep their input order.
        Collections.sort(beans, comparator);
        return beans;
	}
	
	/**
	 * When both issue type ids are non-negative, entities are ordered by configuration name only;
	 * if either id is negative, the numeric ids decide. Example: ids 3 and 5 with names "B" and
	 * "A" put the "A" entity first; ids -1 and 5 put -1 first.
	 */
	private Comparator<WorklogTypeSchemeEntityBean> getSchemeEntityComparator() {
        Comparator<WorklogTypeSchemeEntityBean> comparator = new Comparator<WorklogTypeSchemeEntityBean>() {
            @Override
            public int compare(WorklogTypeSchemeEntityBean _bean1, WorklogTypeSchemeEntityBean _bean2) {
                int comp = 0;
                Integer issueTypeId1 = Integer.valueOf(_bean1.getIssueTypeId());
                Integer issueTypeId2 = Integer.valueOf(_bean2.getIssueTypeId());
                if (!(issueTypeId1 >= 0 && issueTypeId2 >= 0)) {
                    comp = issueTypeId1.compareTo(issueTypeId2);
                } else {
                    comp = _bean1.getConfigurationName().compareTo(_bean2.getConfigurationName());
                }
                return comp;
            }
        };
        return comparator;
    }

	@Override
	public List<WorklogTypeSchemeEntityBean> createWorklogTypeSchemeEntityBeans(final WorklogTypeScheme _worklogTypeScheme,
	        final BeanFactoryContext _beanCtxt) {
		List<WorklogTypeSchemeEntityBean> entityBeans = new ArrayList<WorklogTypeSchemeEntityBean>();
		for (WorklogTypeSchemeEntity entity : _worklogTypeScheme.getEntities()) {
		    entityBeans.add(createWorklogTypeSchemeEntityBean(entity, _beanCtxt));
		}
		// Uses the same entity comparator, so the order of entities with non-negative issue type
		// ids depends on their configuration names.
		Collections.sort(entityBeans, getSchemeEntityComparator());
		return entityBeans;
	}

	@Override
	public WorklogTypeSchemeBean createWorklogTypeSchemeBean(final WorklogTypeScheme _worklogTypeScheme, final BeanFactoryContext _beanCtxt) {

	    final boolean expandHuman = true;
		WorklogTypeSchemeBean returnBean = null;
		Assertions.notNull("worklogTypeScheme", _worklogTypeScheme);
		
		List<AssociatedProjectBean> associatedProjectBeans = new ArrayList<AssociatedProjectBean>();
		Map<String, IssueTypeJsonBean> issueTypeByIsJsonBeans = new HashMap<String, IssueTypeJsonBean>();
		List<WorklogTypeSchemeEntityBean> entityBeans = new ArrayList<WorklogTypeSchemeEntityBean>();
		
		// Children are built only on request. The issue type map is keyed by issue type id, so
		// entities sharing an issue type leave a single entry, the last put winning.
		if (_beanCtxt.isExpandChildren()) {
    		for (WorklogTypeSchemeEntity entity : _worklogTypeScheme.getEntities()) {
    		    entityBeans.add(createWorklogTypeSchemeEntityBean(entity, _beanCtxt));
    		    IssueType issueType = worklogTypeSchemeManager.getIssueType(entity.getIssueTypeId());
                IssueTypeJsonBean issueTypeBean = createIssueTypeBean(issueType, _beanCtxt);
                issueTypeByIsJsonBeans.put(issueTypeBean.getId(), issueTypeBean);
    		}
		}
		
		// The comparator reads configuration names, which the entity init sets only in
		// human-readable mode, so sorting is tied to that flag.
		if (_beanCtxt.isHumanReadable()) {
		    Collections.sort(entityBeans, getSchemeEntityComparator());
		}
		
		
		// The anonymous subclass captures the scheme and context so that init() can decide from
		// the context flags what to add; super.init() runs only after operations and projects are
		// set.
		returnBean = new WorklogTypeSchemeBean(_worklogTypeScheme, entityBeans, issueTypeByIsJsonBeans, createSelfURI(_worklogTypeScheme, _beanCtxt)) {
			@Override
			protected void init() {
			    if (_beanCtxt.isExpandOps()) {
					// The qualified this selects the outer class's scheme overload of
					// getOperations rather than any method of the bean class.
					setOperations(WorklogTypeSchemeBeanFactoryImpl.this.getOperations(_worklogTypeScheme));
				}
				if (_beanCtxt.isExpandProjects()) {
					// Each project associated with the scheme becomes one AssociatedProjectBean in
					// a list built here inside init.
					List<Project> projects = worklogTypeSchemeManager.getAssociatedObjects(_worklogTypeScheme);
					List<AssociatedProjectBean> associatedProjectBeans = new ArrayList<AssociatedProjectBean>();
					for (Project project : projects) {
						associatedProjectBeans.add(createProjectBean(project));
					}
					setProjects(associatedProjectBeans);
				}
				super.init();
			}
		};
		return returnBean;
	}
	
	
	
	/**
	 * A plain wrapper with no context flags; each call creates a new bean for the project.
	 */
	public AssociatedProjectBean createProjectBean(Project _project) {
		AssociatedProjectBean projectBean = new AssociatedProjectBean(_project);
		return projectBean;
	}

	@Override
	public WorklogTypeSchemeEntityBean createWorklogTypeSchemeEntityBean(final WorklogTypeSchemeEntity _worklogTypeSchemeEntity,
	        final BeanFactoryContext _beanCtxt) {
		// Operations and readable names are added in init() according to the same context flags
		// used for scheme beans.
		WorklogTypeSchemeEntityBean bean = new WorklogTypeSchemeEntityBean(_worklogTypeSchemeEntity) {
			@Override
			protected void init() {
			    if (_beanCtxt.isExpandOps()) {
			        setOperations(WorklogTypeSchemeBeanFactoryImpl.this.getOperations(_worklogTypeSchemeEntity));
			    }
			    if (_beanCtxt.isHumanReadable()) {
			        Long configurationId = _worklogTypeSchemeEntity.getWorklogConfigurationId();
			        // An invalid lookup result still yields a name, built from the id. For
			        // example, a configuration id of 42 that does not resolve gives "Missing
			        // Worklog Type Configuration : 42".
			        SchemeManager.SchemeResult<WorklogTypeConfiguration> result = worklogTypeConfigurationManager.getWorklogTypeConfigurationScheme(configurationId);
			        if (result.isValid()) {
			            setConfigurationName(result.getScheme().getName());
			        } else {
			            setConfigurationName("Missing Worklog Type Configuration : " + configurationId);
			        }
			        // Unlike the configuration, the issue type has no fallback; its name is read
			        // directly from the looked-up IssueType.
			        IssueType issueType = worklogTypeSchemeManager.getIssueType(_worklogTypeSchemeEntity.getIssueTypeId());
			        setIssueTypeName(issueType.getName());
			    }
			    super.init();
			}
		};
		return bean;
	}
	
	@Override
	public IssueTypeJsonBean createIssueTypeBean(IssueType _issueType, BeanFactoryContext _beanCtxt) {
	    // The Jira builder gets the base URLs and the request's UriInfo from the context, so links
	    // in the JSON bean follow the current request.
	    return new IssueTypeBeanBuilder().jiraBaseUrls(jiraBaseUrls).context(_beanCtxt.getHttpVariablesProxy().uriInfo).issueType(_issueType).build();
	}
	
	/**
	 * Items are gathered from the scheme operations location, with the scheme and user passed as
	 * context parameters for the item conditions; each displayable item becomes a WebItemBean in
	 * the order returned.
	 */
	private ArrayList<WebItemBean> getOperations(final WorklogTypeScheme _worklogTypeScheme) {
		
		final ApplicationUser loggedInUser = UserCompatibilityHelper.toApplicationUser(authenticationContext.getLoggedInUser());

		Map<String, Object> params = MapBuilder.<String, Object>newBuilder()
				.add("worklogTypeScheme", _worklogTypeScheme)
				.add("user", loggedInUser)
				.toMutableMap();
		
		Iterable<WebItem> displayableWebItems = dynamicWebInterfaceManager.getDisplayableWebItems("myaatm.admin.worklogTypeScheme.operations", params);

		ArrayList<WebItemBean> webItemBeans = new ArrayList<WebItemBean>();

		for (WebItem webItem : displayableWebItems) {
			webItemBeans.add(new WebItemBean(webItem));
		}
		
		return webItemBeans;
	}

	
	
	/**
	 * Appends the resource path of WorklogTypeSchemeResources and then the scheme id to the
	 * request's base URI; for id 7 the last path segment is "7".
	 */
	private URI createSelfURI(WorklogTypeScheme _worklogTypeScheme, BeanFactoryContext _beanCtxt) {
		URI uri = null;
		uri = _beanCtxt.getHttpVariablesProxy().uriInfo.getBaseUriBuilder()
				.path(WorklogTypeSchemeResources.class).path(String.valueOf(_worklogTypeScheme.getId()))
				.build();
		return uri;
	}

	/**
	 * Mirrors the scheme overload, but reads the entity operations location and passes the entity
	 * under the "worklogTypeSchemeEntity" key.
	 */
	private ArrayList<WebItemBean> getOperations(final WorklogTypeSchemeEntity _worklogTypeSchemeEntity) {
		final ApplicationUser loggedInUser = UserCompatibilityHelper.toApplicationUser(authenticationContext.getLoggedInUser());
		Map<String, Object> params = MapBuilder.<String, Object>newBuilder()
				.add("worklogTypeSchemeEntity", _worklogTypeSchemeEntity)
				.add("user", loggedInUser)
				.toMutableMap();
		Iterable<WebItem> displayableWebItems = dynamicWebInterfaceManager.getDisplayableWebItems("myaatm.admin.worklogTypeSchemeEntity.operations", params);
		ArrayList<WebItemBean> webItemBeans = new ArrayList<WebItemBean>();
		for (WebItem webItem : displayableWebItems) {
			webItemBeans.add(new WebItemBean(webItem));
		}
		return webItemBeans;
	}
}
