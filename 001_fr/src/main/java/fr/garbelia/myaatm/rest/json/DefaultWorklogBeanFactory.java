/*
 * Builds the JSON beans returned by the worklog REST resources: single worklogs, issues with their
 * worklogs, a grouped worked-issues response, and the context needed to log work. A per-request
 * ContextQualifier, built from the expand string of a BeanFactoryContext, holds two lists of
 * qualifier callbacks. Each bean is first filled with its base fields, and then every registered
 * qualifier runs on it in registration order. Qualifiers either set fields on that bean or add
 * entries, deduplicated by key, to the WorkedIssuesBean stored in the context; one of them sums
 * worklog time into the context's partialTimeSpent. Self URIs and issue-type beans read the
 * HttpVariablesProxy field, so setHttpVariablesProxy must be called before those beans are built.
 */
package fr.garbelia.myaatm.rest.json;

import com.atlassian.core.util.DateUtils;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatUtils;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.rest.json.UserBeanFactory;
import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.fields.rest.json.beans.StatusJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.UserJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.VisibilityJsonBean;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.rest.v2.issue.IssueTypeBeanBuilder;
import com.atlassian.jira.rest.v2.issue.project.RoleResource;
import com.atlassian.jira.security.roles.DefaultRoleActors;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.roles.RoleActor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.issue.worklog.IssueWorklogResource;
import fr.garbelia.myaatm.rest.json.beans.LogWorkContextsBean;
import fr.garbelia.myaatm.rest.json.beans.LogWorkIssueContextBean;
import fr.garbelia.myaatm.rest.json.beans.LogWorkProjectContextBean;
import fr.garbelia.myaatm.rest.json.beans.TimeTrackingBean;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssueBean;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogJsonBean;
import fr.garbelia.myaatm.rest.projectrole.bean.ProjectRoleBean;
import fr.garbelia.myaatm.rest.projectrole.bean.RoleActorBean;
import fr.garbelia.myaatm.rest.worklogtype.WorklogTypeBeanFactory;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogStatusBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Creates {@link WorklogJsonBean}s using an {@link IssueWorklog}
 * 
 */
public class DefaultWorklogBeanFactory implements WorklogBeanFactory {

	/**
	 * Supplies hours per day and days per week, which turn a number of seconds into day and week
	 * units in getTimeLoggedString and PRETTY_SHORT_FORMATTER.
	 */
	private final TimeTrackingConfiguration timeTrackingConfiguration;
	private final ApplicationProperties applicationProperties;
	private final JiraBaseUrls jiraBaseUrls;
	private final UserBeanFactory userBeanFactory;
	private final ProjectRoleService projectRoleService;

	private final CommentService commentService;
	private final AvatarService avatarService;
	private final WorklogTypeBeanFactory worklogTypeBeanFactory;
	private final UserManager userManager;
	private final WorklogTypeAccessor worklogTypeAccessor;
	private final WorklogTypeManager worklogTypeManager;

	private final ExtendedWorklogService extendedWorklogService;
	
	private final TimesheetService timesheetService;
	
	/**
	 * Not injected through the constructor and not final; it stays null until
	 * setHttpVariablesProxy is called, and createSelfURI and the issue type qualifiers dereference
	 * its uriInfo.
	 */
	private HttpVariablesProxy httpVariablesProxy;

	/**
	 * Used only by getGroupLevels to read the group names of the logged-in user.
	 */
	private UserUtil userUtil;

	/**
	 * Gives the project roles a given user holds in a given project, used for the log-work project
	 * context and for getRoleLevels.
	 */
	private ProjectRoleManager projectRoleManager;

	/**
	 * Interface pour formater une durée en string
	 *
	 */
	static public interface DurationFormatter {
		/**
		 * Both implementations in this class return null for a null number of seconds instead of
		 * formatting zero.
		 */
		String format(Long _seconds);
	}
	
	/**
	 * Tools to set differents property of a bean using the context.
	 *
	 * @param <B> type of bean.
	 * @param <I> type of item.
	 */
	static public interface Qualifier<B, I> {

		/**
		 * Modifie un bean avec les valeurs du contexte.
		 * @param _bean le bean en sortie.
		 * @param _item l'item qui extrait les valeurs.
		 * @param _contextQualifier le contexte.
		 */
		void qualify(B _bean, I _item, ContextQualifier _contextQualifier);

	}

	/**
	 * Contexte pour créer un WorklogJsonBean.
	 * Stocke tous les objets accédés plusieurs fois.
	 */
	public class ContextQualifier {

		/** Utilisateur pour la création du WorklogJsonBean. */
		private ApplicationUser loggedInUser;
		/** Contexte de worklog pour les services du plugin. */
		private JiraServiceContextImpl jiraServiceContextImpl;
		/** WorkedIssuesBean en construction, pour fournir ou remplir les informations récurrentes. */
		private WorkedIssuesBean workedIssuesBean;
		/** Le temps cumulé des worklogs partiels */
		protected Long partialTimeSpent = 0L;
		
		/** Qualifiers pour la création d'un item. */
		private LinkedList<Qualifier<WorkedIssueBean, Issue>> workedIssueQualifiers;

		/** Qualifiers pour la création d'un item. */
		private LinkedList<Qualifier<WorklogJsonBean, IssueWorklog>> worklogQualifiers;

		/**
		 * Contructeur.
		 * @param _loggedInUser
		 */
		public ContextQualifier(ApplicationUser _loggedInUser) {
			// Both lists start empty, so a context built without an expand string runs no
			// qualifier at all and the beans keep only their base fields.
			this.workedIssueQualifiers = new LinkedList<Qualifier<WorkedIssueBean,Issue>>();
			this.worklogQualifiers = new LinkedList<Qualifier<WorklogJsonBean,IssueWorklog>>();
			this.loggedInUser = _loggedInUser;
			// The service context wraps the user once and is reused by the worklog permission
			// qualifier for every worklog of the request.
			this.jiraServiceContextImpl = new JiraServiceContextImpl(loggedInUser);
		}

		/**
		 * @return the loggedInUser
		 */
		public ApplicationUser getLoggedInUser() {
			return loggedInUser;
		}

		/**
		 * @return the jiraServiceContextImpl
		 */
		public JiraServiceContextImpl getJiraServiceContextImpl() {
			return jiraServiceContextImpl;
		}

		/**
		 * @return the worklogQualifiers
		 */
		public LinkedList<Qualifier<WorklogJsonBean, IssueWorklog>> getWorklogQualifiers() {
			// Returns the live list; createWorklogBean walks it in insertion order, so the order
			// of the add calls in getContextQualifier is the order in which qualifiers run.
			return worklogQualifiers;
		}

		/**
		 * @return the workedIssueQualifiers
		 */
		public LinkedList<Qualifier<WorkedIssueBean, Issue>> getWorkedIssueQualifiers() {
			return workedIssueQualifiers;
		}

		/**
		 * Ajoute une qualification.
		 * @param _qualifier
		 */
		private void addWorklogQualifier(Qualifier<WorklogJsonBean, IssueWorklog> _qualifier) {
			// Private to the factory: only getContextQualifier registers worklog qualifiers, and
			// nothing removes them.
			this.worklogQualifiers.add(_qualifier);
		}

		/**
		 * Ajoute une qualification.
		 * @param _qualifier
		 */
		private void addWorkedIssueQualifier(Qualifier<WorkedIssueBean, Issue> _qualifier) {
			// Same rule as for worklog qualifiers: additions happen only while the context is
			// built, and their order is the run order.
			this.workedIssueQualifiers.add(_qualifier);
		}

	}

	/**
	 * The HTTP proxy is absent from these parameters; it comes later through
	 * setHttpVariablesProxy, which is why that field is not final.
	 */
	public DefaultWorklogBeanFactory(TimeTrackingConfiguration _timeTrackingConfiguration,
									 ApplicationProperties _applicationProperties,
									 JiraBaseUrls _jiraBaseUrls,
									 UserBeanFactory _userBeanFactory,
									 UserManager _userManager,
									 WorklogTypeBeanFactory _worklogTypeBeanFactory,
									 WorklogTypeAccessor _worklogTypeAccessor,
									 WorklogTypeManager _worklogTypeManager,
									 ExtendedWorklogService _extendedWorklogService,
									 AvatarService _avatarService,
									 ProjectRoleManager _projectRoleManager,
									 ProjectRoleService _projectRoleService,
									 CommentService _commentService,
									 UserUtil _userUtil,
									 TimesheetService _timesheetService) {
		// Each argument is stored as given, with no null check, so a missing dependency only fails
		// when the method that uses it runs.
		this.timeTrackingConfiguration = _timeTrackingConfiguration;
		this.applicationProperties = _applicationProperties;
		this.jiraBaseUrls = _jiraBaseUrls;
		this.userBeanFactory = _userBeanFactory;
		this.projectRoleManager = _projectRoleManager;
		this.projectRoleService = _projectRoleService;
		this.avatarService = _avatarService;
		this.commentService = _commentService;
		this.userUtil = _userUtil;
		this.userManager = _userManager;
		this.worklogTypeBeanFactory = _worklogTypeBeanFactory;
		this.worklogTypeAccessor = _worklogTypeAccessor;
		this.worklogTypeManager = _worklogTypeManager;
		this.extendedWorklogService = _extendedWorklogService;
		this.timesheetService = _timesheetService;
	}

	@Override
	public WorklogJsonBean createWorklogBean(IssueWorklog _issueWorklog, ApplicationUser _loggedInUser, BeanFactoryContext _beanCtxt)
	{
		// A new context is parsed from the expand string on every call; its workedIssuesBean stays
		// null, so the qualifiers that fill shared lists do nothing on this path.
		return createWorklogBean(_issueWorklog, getContextQualifier(_beanCtxt, _loggedInUser));
	}

	@Override
	public WorklogJsonBean createWorklogBean(final IssueWorklog issueWorklog, final ContextQualifier _contextQualifier)
	{
        // Base fields are set for every worklog regardless of expand; the text time comes from
        // getTimeLoggedString, the raw seconds are kept beside it, and the self URI ends with the
        // worklog id.
        WorklogJsonBean worklogJsonBean = WorklogJsonBean.build()
                .setId(Long.toString(issueWorklog.getId()))
                .setComment(issueWorklog.getComment())
                .setTimeSpent(getTimeLoggedString(issueWorklog.getTimeSpent()))
                .setTimeSpentSeconds(issueWorklog.getTimeSpent())
                .setCreated(issueWorklog.getCreated())
                .setUpdated(issueWorklog.getUpdated())
                .setStarted(issueWorklog.getStartDate())
                .setSelf(createSelfURI(issueWorklog))
                .setAuthorKey(issueWorklog.getAuthorKey())
                .setUpdateAuthorKey(issueWorklog.getUpdateAuthorKey())
                .setVisibility(getVisibilityBean(issueWorklog))
                .setWorklogStatus(issueWorklog.getWorklogStatus())
                .setWorklogTypeId(issueWorklog.getWorklogTypeId())
                .build();

        // Qualifiers run after the base fields are set, so a qualifier may overwrite a base field,
        // as the visibility qualifier would.
        for (Qualifier<WorklogJsonBean, IssueWorklog> worklogQualifier : _contextQualifier.getWorklogQualifiers()) {
        	worklogQualifier.qualify(worklogJsonBean, issueWorklog, _contextQualifier);
		}

        return worklogJsonBean;
	}

	@Override
	public Iterable<WorklogJsonBean> createWorklogBeans(Iterable<IssueWorklog> _issueWorklogs, ApplicationUser _loggedInUser, BeanFactoryContext _beanCtxt){
		// Builds one context for the whole batch, so per-batch state such as partialTimeSpent is
		// shared by all worklogs of this call.
		return createWorklogBeans(_issueWorklogs, getContextQualifier(_beanCtxt, _loggedInUser));
	}

	@Override
	public Iterable<WorklogJsonBean> createWorklogBeans(Iterable<IssueWorklog> issueWorklogs, final ContextQualifier _contextQualifier){
		
		/* Permet de stocker dans le contexte le TimeSpent cumulé du temps de worklogs partiel */
		_contextQualifier.partialTimeSpent = 0L;

		// Iterables.transform is lazy: no bean is built and no time is summed until the returned
		// Iterable is walked, and each new walk builds new beans and runs the qualifiers again;
		// read partialTimeSpent only after a single full walk that follows the reset above.
		Iterable<WorklogJsonBean> worklogJsonBeans = Iterables.transform(issueWorklogs,
                new Function<IssueWorklog, WorklogJsonBean>()
                {
                    @Override
                    public WorklogJsonBean apply(IssueWorklog issueWorklogs)
                    {
                    	WorklogJsonBean worklogJsonBean = createWorklogBean(issueWorklogs, _contextQualifier);
                        return worklogJsonBean;
                    }
                }
        );
        return worklogJsonBeans;
	}


	/**
	 * Crée un WorkedIssueBean qualifié par les qualifiers d'issue du contexte.
	 */
	@Override
	public WorkedIssueBean createWorkedIssueBean(Issue _issue, final ContextQualifier _contextQualifier) {

		// The self URI built here points at the workedIssue path of the worklog resource followed
		// by the issue id.
		WorkedIssueBean workedIssueBean = new WorkedIssueBean(_issue, createSelfURI(_issue));

    	// Issue qualifiers run in registration order on the fresh bean, before any worklog of this
    	// issue is converted by the list overload.
    	for (Qualifier<WorkedIssueBean, Issue> workedIssueQualifier : _contextQualifier.getWorkedIssueQualifiers()) {
    		workedIssueQualifier.qualify(workedIssueBean, _issue, _contextQualifier);
		}

        return workedIssueBean;
	}
	
	/**
	 * Crée un WorkedIssueBean avec les worklogs transmis.
	 * Renseigne aussi le partialTimeTracking et les worklogTypes autorisés.
	 */
	@Override
	public WorkedIssueBean createWorkedIssueBean(Issue _issue, List<IssueWorklog> _issueWorklogs, final ContextQualifier _contextQualifier)
	{

		// Issue-level qualifiers, such as time tracking and permissions, are applied before the
		// worklogs are converted.
		WorkedIssueBean workedIssueBean = createWorkedIssueBean(_issue, _contextQualifier);

		// This call resets partialTimeSpent to zero, so the sum read below belongs to this issue
		// only, not to earlier issues of the same context.
		Iterable<WorklogJsonBean> worklogJsonBeans = createWorklogBeans(_issueWorklogs, _contextQualifier);

        List<WorklogJsonBean> worklogBeans = new ArrayList<WorklogJsonBean>();
		// Copying into a list forces the lazy transform, which is what runs the partial time
		// qualifier; reading partialTimeSpent before this copy would give zero.
		Iterables.addAll(worklogBeans, worklogJsonBeans);
        workedIssueBean.setWorklogs(worklogBeans);
        
       	// Only time spent is known for the partial sum, so both estimates are null; for example,
       	// worklogs of 3600 and 1800 seconds leave 5400 seconds here, formatted by
       	// PRETTY_SHORT_FORMATTER. The sum stays zero when no expand string was given, since the
       	// partial time qualifier is then never registered.
       	workedIssueBean.setPartialTimeTracking(new TimeTrackingBean(null, null, _contextQualifier.partialTimeSpent, PRETTY_SHORT_FORMATTER));
        
        // The allowed worklog type ids are looked up per issue, so two issues of the same request
        // may allow different types.
        Collection<Integer> allowedWorklogTypeIds = this.worklogTypeAccessor.getWorklogTypeIdsFor(_issue);
    	workedIssueBean.setAllowedWorklogTypeIds(allowedWorklogTypeIds);
    	
        return workedIssueBean;
	}

	  
	  @Override
	  public WorkedIssuesBean createWorkedIssuesBean(Map<Issue, List<IssueWorklog>> _worklogsOnIssues, ApplicationUser _loggedInUser, BeanFactoryContext _beanCtxt) {
			// The same BeanFactoryContext is passed on because it is also needed for the role and
			// worklog type beans of the shared lists.
			return createWorkedIssuesBean(_worklogsOnIssues, getContextQualifier(_beanCtxt, _loggedInUser), _beanCtxt);
	    }

	  
	  /**
	   * 
	   * Transform a Map of {@link Issue} and lists of correseponding {@link IssueWorklog} of the current user into a {@link WorkedIssuesBean}.
	   * 
	   * 
	   * @param _worklogsOnIssues Key = Issue and value = list of WorkLogs fo this issues (with the current user
	   * @param _contextQualifier restricted context for this bean convertion.
	   * @return WorkIssuesBean containing all {@link WorkedIssueBean}s for this user.
	   */
	  @Override
	  public WorkedIssuesBean createWorkedIssuesBean(Map<Issue, List<IssueWorklog>> _worklogsOnIssues, ContextQualifier _contextQualifier, BeanFactoryContext _beanCtxt)
	{
		// The bean is stored in the context before any issue is converted, because the shared
		// qualifiers for issue types, statuses, worklog types and actors write into it only when
		// it is not null.
		WorkedIssuesBean workedIssuesBean = new WorkedIssuesBean();
		_contextQualifier.workedIssuesBean = workedIssuesBean;
		
		// Store date formats needed to pick dates
		workedIssuesBean.setDateFormat(this.getDatePickerFormat());
		// Both picker formats are read from application properties so clients can parse and format
		// dates the same way.
		workedIssuesBean.setDateTimeFormat(this.getDateTimePickerFormat());

		Iterable<WorkedIssueBean> workedIssueBeans = createWorkedIssueBeans(_worklogsOnIssues, _contextQualifier);
		// The worked issues are a lazy Iterable, so the shared lists fill up only when it is
		// walked, for example during serialization; deduplication by key keeps repeated walks from
		// adding the same entry twice.
		workedIssuesBean.setWorkedIssues(workedIssueBeans);

	  	// Every project role is listed without actors, because getProjectRoleBeans passes null
	  	// actors.
	  	for (ProjectRoleBean projectRoleBean : getProjectRoleBeans(_beanCtxt)){
	  		workedIssuesBean.addProjectRole(projectRoleBean);
	  	}
	  	workedIssuesBean.getWorklogTypes();
		// All configured worklog types are added whatever the expand string says, in addition to
		// those the worklogsTypes qualifier may add.
		for (WorklogType worklogType : worklogTypeManager.getWorklogTypes())
		{
			WorklogTypeBean worklogTypeBean = worklogTypeBeanFactory.createWorklogTypeBean(worklogType, _beanCtxt);
	  		workedIssuesBean.addWorklogType(worklogTypeBean);
		}
		
		return workedIssuesBean;
	}

       public String getDatePickerFormat() {
	      // A default-backed property returns the default value when no override is set.
	      return applicationProperties.getDefaultBackedString("jira.date.picker.java.format");
	}

	/**
	 * Same lookup as the date format, for the date-and-time picker.
	 */
	public String getDateTimePickerFormat() {
     	      return applicationProperties.getDefaultBackedString("jira.date.time.picker.java.format");
	}    

	@Override
	public Iterable<WorkedIssueBean> createWorkedIssueBeans(
			Map<Issue, List<IssueWorklog>> _worklogsOnIssues, final ContextQualifier _contextQualifier) {

		  // One WorkedIssueBean per map entry, in the map's iteration order, built lazily when the
		  // result is walked.
		  Iterable<WorkedIssueBean> workedIssueBeans =  Iterables.transform(_worklogsOnIssues.entrySet(),
			        new Function<Map.Entry<Issue,List<IssueWorklog>>, WorkedIssueBean>(){
			            @Override
			            public WorkedIssueBean apply(Map.Entry<Issue, List<IssueWorklog>> _worklogsOnIssue){

			            	WorkedIssueBean workedIssueBean = createWorkedIssueBean(_worklogsOnIssue.getKey(), _worklogsOnIssue.getValue(), _contextQualifier);

		  				return workedIssueBean;
			            }
			          }
		     );
		  
			return workedIssueBeans;
		}



   /**
     * Creates a user bean for the given user key.
     *
     * @param _remoteUser the current user.
     * @param _userName  the user key to convert.
     * @return a {@link UserJsonBean} for the user, a bean with just the given key if the user is unknown, or null for a blank key.
     */
    protected UserJsonBean getUserBean(String _userName, ApplicationUser _remoteUser)
    {
        // Despite the parameter name, the value is a user key: a known user gives a full bean, an
        // unknown non-blank key gives a bean whose name is that key, and a null or blank key gives
        // null.
        ApplicationUser _user = this.userManager.getUserByKey(_userName);
        if (_user != null)
        {
            final UserJsonBean bean = this.userBeanFactory.createBean(_user, _remoteUser);
            return bean;
        }
        else if (StringUtils.isNotBlank(_userName))
        {
        	// comment added from deleted user
        	UserJsonBean userJsonBean = new UserJsonBean();
        	userJsonBean.setName(_userName);
        	return userJsonBean;
        }
        else
        {
            return null;
        }
    }

    @Nullable
    private VisibilityJsonBean getVisibilityBean(Worklog worklog)
    {
        // The group level is checked first, so a worklog with both a group and a role level is
        // reported as group-visible.
        String groupLevel = worklog.getGroupLevel();
        ProjectRole roleLevel = worklog.getRoleLevel();
        if (groupLevel != null)
        {
            return new VisibilityJsonBean(VisibilityJsonBean.VisibilityType.group,
                    groupLevel);
        }
        else if (roleLevel != null)
        {
            return new VisibilityJsonBean(VisibilityJsonBean.VisibilityType.role,
                    roleLevel.getName());
        }
        return null;
    }
    
	
	
	/**
	 * Only the issue is used to find the allowed worklog type ids.
	 */
	public LogWorkIssueContextBean createLogWorkIssueContext(
			Issue _issue, ApplicationUser _loggedInUser) {

        Collection<Integer> allowedWorklogTypeIds = this.worklogTypeAccessor.getWorklogTypeIdsFor(_issue);

        LogWorkIssueContextBean logWorkIssueContextBean = new LogWorkIssueContextBean(_issue, allowedWorklogTypeIds);
       
		return logWorkIssueContextBean;
	}

	
public LogWorkProjectContextBean createLogWorkProjectContext(
			Project _project, ApplicationUser _loggedInUser) {

		// The roles the given user holds in this project are reduced to their ids through
		// projectRolesToIds.
		Collection<ProjectRole> projectRoles = this.projectRoleManager.getProjectRoles(_loggedInUser, _project);
		Collection<Long> projectRoleIds = Collections2.transform(projectRoles, projectRolesToIds);
		
        LogWorkProjectContextBean logWorProjectContext = new LogWorkProjectContextBean(_project, projectRoleIds);
       
		return logWorProjectContext;
	}
	
@Override
public LogWorkContextsBean createLogWorkContext(Issue _issue, ApplicationUser _loggedInUser, BeanFactoryContext _beanCtxt)
{
	// The single issue is wrapped in a list so both overloads share one code path.
	return createLogWorkContext(Lists.newArrayList(_issue), _loggedInUser, _beanCtxt);
}

@Override
public LogWorkContextsBean createLogWorkContext(Collection<Issue> _issues, final ApplicationUser _loggedInUser, BeanFactoryContext _beanCtxt)
{

	LogWorkContextsBean logWorkContextsBean = new LogWorkContextsBean();

	// The date-time format here comes from DateTimeFormatUtils, not from the picker property read
	// by getDateTimePickerFormat.
	logWorkContextsBean.setDateTimePickerFormat(DateTimeFormatUtils.getDateTimeFormat());
	// The option is read under the key exactly as written; it tells the client which week
	// numbering to use.
	boolean useISO8601WeekNumbers = this.applicationProperties.getOption("jira.date.time.picker.use.iso8061");
	logWorkContextsBean.setUseISO8601WeekNumbers(useISO8601WeekNumbers);
   
	// Empty when there is no user or group visibility is disabled, so the client then offers no
	// group choices.
	logWorkContextsBean.setGroupLevels(getGroupLevels(_loggedInUser));

	for (ProjectRoleBean projectRoleBean : getProjectRoleBeans(_beanCtxt)){
			logWorkContextsBean.addProjectRole(projectRoleBean);
	}
	/* Ajoute d'abord le worklogType vide */
	logWorkContextsBean.getWorklogTypes();
	// The bean for the no-type choice is added before the loop over configured types.
	logWorkContextsBean.addWorklogType(this.worklogTypeBeanFactory.createWorklogTypeBean(this.worklogTypeAccessor.getNoWorklogType(), _beanCtxt));
	logWorkContextsBean.getWorklogTypeIds();
	
	for (WorklogType worklogType : worklogTypeManager.getWorklogTypes())
	{
		WorklogTypeBean worklogTypeBean = worklogTypeBeanFactory.createWorklogTypeBean(worklogType, _beanCtxt);
  		logWorkContextsBean.addWorklogType(worklogTypeBean);
	}
	// When no default worklog type is configured, the default id is left unset on the bean.
	WorklogType defaultWorklogType = this.worklogTypeManager.getDefaultWorklogType();
	if(defaultWorklogType != null){
		logWorkContextsBean.setDefaultWorklogTypeId(defaultWorklogType.getId());
	}
	  		
	// One issue context per issue, in the order of the given collection.
	Iterable<LogWorkIssueContextBean> logWorkIssueContexts = Iterables.transform(_issues,
			new Function<Issue, LogWorkIssueContextBean>() {
				@Override
				public LogWorkIssueContextBean apply(Issue _issue) {
					LogWorkIssueContextBean logWorkIssueContext = createLogWorkIssueContext(_issue, _loggedInUser);
					return logWorkIssueContext;
				}
			});
	// Copying into a list forces the lazy transform right away, so every issue context is built
	// before the method returns.
	logWorkContextsBean.addLogWorkIssueContexts(Lists.newArrayList(logWorkIssueContexts));

	/* Pour constituer un ensemble unique des projets */
	Iterable<Project> projects = Iterables.transform(_issues, issueToProject);
	// ImmutableSet.copyOf removes duplicate projects and keeps first-seen order, so two issues of
	// the same project give one project context; a null project makes Guava throw a
	// NullPointerException.
	ImmutableSet<Project> uniqueProjects = ImmutableSet.copyOf(Lists.newArrayList(projects));

	Iterable<LogWorkProjectContextBean> logWorkProjectContexts = Iterables.transform(uniqueProjects,
				new Function<Project, LogWorkProjectContextBean>() {
					@Override
					public LogWorkProjectContextBean apply(Project _project) {
						LogWorkProjectContextBean logWorkProjectContext = createLogWorkProjectContext(_project, _loggedInUser);
						return logWorkProjectContext;
					}
				});
	// Also forced into a list at once, so role lookups per project happen here.
	logWorkContextsBean.addLogWorkProjectContexts(Lists.newArrayList(logWorkProjectContexts));

	
	return logWorkContextsBean;
}

/**
 * Lists every project role known to ProjectRoleService, each converted with null actors; the
 * errors gathered in the collection do not change what is returned.
 */
public List<ProjectRoleBean> getProjectRoleBeans(BeanFactoryContext _beanCtxt) {

	List<ProjectRoleBean> roleBeans = new ArrayList<ProjectRoleBean>();

	SimpleErrorCollection errorCollection = new SimpleErrorCollection();
	  
    Collection<ProjectRole> projectRoles = this.projectRoleService.getProjectRoles(errorCollection);
    if(errorCollection.hasAnyErrors()) {
    }
    
    for (ProjectRole projectRole : projectRoles) {
    	if(errorCollection.hasAnyErrors()) {
        }
		roleBeans.add(this.projectRole(projectRole, null, _beanCtxt));
	}
    
	return roleBeans;
}

/**
 * Creates a ProjectRoleBean for given ProjectRole and DefaultRoleActors
 * @param projectRole
 * @param actors
 * @param _beanCtxt 
 * @return
 */
public ProjectRoleBean projectRole(@Nonnull ProjectRole projectRole, DefaultRoleActors actors, BeanFactoryContext _beanCtxt)
{
    // The self URI uses the proxy held by the given BeanFactoryContext, not the factory's own
    // field, and ends with the role id after the RoleResource path.
    ProjectRoleBean projectRoleBean = new ProjectRoleBean();
    projectRoleBean.name = projectRole.getName();
    projectRoleBean.id = projectRole.getId();
    projectRoleBean.description = projectRole.getDescription();
    projectRoleBean.self = _beanCtxt.getHttpVariablesProxy().uriInfo.getBaseUriBuilder().
            path(RoleResource.class).
            path(projectRoleBean.id.toString()).
            build();

    // Actors are converted only when given and not empty; otherwise the bean's actors field keeps
    // its initial value.
    if (actors != null && CollectionUtils.isNotEmpty(actors.getRoleActors()))
    {
        Iterable<RoleActorBean> roleActorBeans = Iterables.transform(actors.getRoleActors(), roleActorToBean);
        projectRoleBean.actors = Lists.newArrayList(roleActorBeans);
    }

    return projectRoleBean;
}

  /**
   * Shared stateless function mapping a role to its id, used by createLogWorkProjectContext.
   */
  static public Function<ProjectRole, Long> projectRolesToIds =
          new Function<ProjectRole, Long>() {
              @Override
              public Long apply(ProjectRole _projectRole) {
                  return _projectRole.getId();
              }
          };

  /**
   * Shared stateless function mapping an issue to its project, used to collect the distinct
   * projects of a log-work request.
   */
  static public Function<Issue, Project> issueToProject =
          new Function<Issue, Project>() {
              @Override
              public Project apply(Issue _issue) {
                  return _issue.getProjectObject();
              }
          };

  /**
   * Shared stateless function turning a role actor into its bean through RoleActorBean.convert.
   */
  static public Function<RoleActor, RoleActorBean> roleActorToBean =
  	new Function<RoleActor, RoleActorBean>() {
  	@Override
  	public RoleActorBean apply(RoleActor _roleActor) {
  	    return RoleActorBean.convert(_roleActor);
  	}
  	};

	  
	  /**
	   * Groups are looked up by user name, not key, and only when a user is given and group
	   * visibility is enabled; otherwise an empty list is returned.
	   */
	  public Collection<String> getGroupLevels(ApplicationUser _loggedInUser)
	  {
	      final Collection<String> groups;
	      if (_loggedInUser != null && commentService.isGroupVisibilityEnabled())
	      {
	          groups = userUtil.getGroupNamesForUser(_loggedInUser.getName());
	      }
	      else
	      {
	          groups = Collections.emptyList();
	      }
	      return groups;
	  }
	  
	  /**
	   * Delegates to the project overload with the project of the issue.
	   */
	  public Collection<ProjectRole> getRoleLevels(ApplicationUser _loggedInUser, Issue _issue)
	  {
	      return getRoleLevels(_loggedInUser, _issue.getProjectObject());
	  }

	  /**
	   * Returns the user's roles in the project only while project role visibility is enabled,
	   * otherwise an empty list.
	   */
	  public Collection<ProjectRole> getRoleLevels(ApplicationUser _loggedInUser, Project _project)
	  {
	      final Collection<ProjectRole> roleLevels;
	      if (commentService.isProjectRoleVisibilityEnabled())
	      {
	    	  roleLevels = projectRoleManager.getProjectRoles(_loggedInUser, _project);
	      }
	      else
	      {
	          roleLevels = Collections.emptyList();
	      }
	      return roleLevels;
	  }

	  
	  /**
	   * Converts seconds to a text duration with the configured day and week lengths; for example
	   * 8 hours a day and 5 days a week give 28800 seconds per day and 144000 per week, so 30600
	   * seconds reads as one day and 30 minutes.
	   */
	  private String getTimeLoggedString(long timeLogged)
	    {
	        final BigDecimal hoursPerDay = timeTrackingConfiguration.getHoursPerDay();
	        final BigDecimal daysPerWeek = timeTrackingConfiguration.getDaysPerWeek();
	        final BigDecimal secondsPerHour = BigDecimal.valueOf(DateUtils.Duration.HOUR.getSeconds());
	        // longValueExact throws ArithmeticException when hours per day times 3600 is not a
	        // whole number of seconds; 7.5 hours gives exactly 27000 and passes.
	        final long secondsPerDay = hoursPerDay.multiply(secondsPerHour).longValueExact();
	        final long secondsPerWeek = daysPerWeek.multiply(hoursPerDay).multiply(secondsPerHour).longValueExact();

	        return DateUtils.getDurationStringSeconds(timeLogged, secondsPerDay, secondsPerWeek);
	    }
	  
	  /**
	   * Builds the base URI, then the IssueWorklogResource path, then workedIssue, then the issue
	   * id; the overload is chosen by the static type of the argument.
	   */
	  private URI createSelfURI(Issue _issue)
	    {
	        URI uri = null;

	        uri = this.getHttpVariablesProxy().uriInfo
	                .getBaseUriBuilder()
	                .path(IssueWorklogResource.class)
	                .path("workedIssue")
	                .path(String.valueOf(_issue.getId()))
	                .build();

	        return uri;
	    }

	    /**
	     * Same base and resource path as the issue URI but followed directly by the worklog id,
	     * with no workedIssue segment.
	     */
	    private URI createSelfURI(IssueWorklog _issueWorklog)
	    {
	        URI uri = null;

	        uri = this.getHttpVariablesProxy().uriInfo
	                .getBaseUriBuilder()
	                .path(IssueWorklogResource.class)
	                .path(String.valueOf(_issueWorklog.getId()))
	                .build();

	        return uri;
	    }

		/**
		 * Returns whatever was last set, which is null until the setter has been called.
		 */
		@Override
		public HttpVariablesProxy getHttpVariablesProxy() {
			return httpVariablesProxy;
		}

		/**
		 * Must be called before beans are built, because the self URIs and issue type beans read
		 * uriInfo from the stored proxy.
		 */
		@Override
		public void setHttpVariablesProxy(HttpVariablesProxy _httpVariablesProxy) {
			this.httpVariablesProxy = _httpVariablesProxy;
		}

		/**
		 * The JiraDurationUtils component is fetched once when the factory instance is created,
		 * while the locale is read from the authentication context on every call.
		 */
		DurationFormatter PRETTY_FORMATTER = new DurationFormatter()
		{
			JiraDurationUtils jiraDurationUtils = ComponentAccessor.getComponent(JiraDurationUtils.class);
			
			@Override
			public String format(Long _seconds)
			{

				String formattedDuration = null;
				if(_seconds != null){
					formattedDuration = jiraDurationUtils.getFormattedDuration(_seconds, ComponentAccessor.getJiraAuthenticationContext().getLocale());
				}
				
				return formattedDuration;
			}
		};
		
		/**
		 * Uses the same day and week arithmetic as getTimeLoggedString, including the
		 * ArithmeticException for a non-whole number of seconds per day, but returns null for null
		 * seconds.
		 */
		DurationFormatter PRETTY_SHORT_FORMATTER = new DurationFormatter()
		{
			JiraDurationUtils jiraDurationUtils = ComponentAccessor.getComponent(JiraDurationUtils.class);
			
			@Override
			public String format(Long _seconds)
			{

					String durationString = null;
					if(_seconds != null){
						
				        final BigDecimal hoursPerDay = timeTrackingConfiguration.getHoursPerDay();
				        final BigDecimal daysPerWeek = timeTrackingConfiguration.getDaysPerWeek();
				        final BigDecimal secondsPerHour = BigDecimal.valueOf(DateUtils.Duration.HOUR.getSeconds());
				        final long secondsPerDay = hoursPerDay.multiply(secondsPerHour).longValueExact();
				        final long secondsPerWeek = daysPerWeek.multiply(hoursPerDay).multiply(secondsPerHour).longValueExact();


					    durationString = DateUtils.getDurationStringSeconds(_seconds, secondsPerDay, secondsPerWeek);
					}
					
					return durationString;
			}
		};

		
		/**
		 * Retourne un ContextQualifier à partir du BeanFactoryContext.
		 * @param _beanCtxt
		 * @return Le ContextQualifier.
		 */
		public ContextQualifier getContextQualifier(BeanFactoryContext _beanCtxt, ApplicationUser _remoteUser) {

			// Without an expand string the context has no qualifiers at all, so beans carry only
			// base fields and partialTimeSpent stays zero.
			ContextQualifier contextQualifier = new ContextQualifier(_remoteUser);

		       // Each option below is tested with contains on the raw string, a substring match,
		       // so for example an expand of issueTypes,worklogActors turns on the base qualifiers
		       // plus the issue type and worklog actor qualifiers.
		       String expand = _beanCtxt.getExpand();
			   boolean expandAll = false;

		       if(expand != null){
			   		expandAll = expand.contains("all");
			   		
			   		// Issue details
			   		boolean expandIssueDetails 			= expand.contains("issueDetails");
			   		boolean expandIssuesDetails 		= expand.contains("issuesDetails");
			   		boolean expandIssueTypes			= expand.contains("issueTypes");
			   		boolean expandIssuesTypes	 		= expand.contains("issuesTypes");

			   		// Worklogs details
			   		boolean expandWorklogTypes			= expand.contains("worklogTypes");
			   		boolean expandWorklogsTypes	 		= expand.contains("worklogsTypes");
			   		boolean expandWorklogStatuses		= expand.contains("worklogStatuses");
			   		boolean expandWorklogsStatuses	 	= expand.contains("worklogsStatuses");


			   		// Actors
			   		boolean expandWorklogActors 		= expand.contains("worklogActors");
			   		boolean expandWorklogsActors 		= expand.contains("worklogsActors");
			   		
			   		// These issue qualifiers run whenever any expand string is given, whatever its
			   		// content.
			   		contextQualifier.addWorkedIssueQualifier( getTimeTrackingQualifier(_beanCtxt) );
			   		
			   		contextQualifier.addWorkedIssueQualifier( getTimeTrackingQualifier(_beanCtxt) );
			   		
			   		contextQualifier.addWorkedIssueQualifier( getIssueStatusesQualifier(_beanCtxt) );
			   		
			   		contextQualifier.addWorkedIssueQualifier( getIssuePermissionsQualifier(_beanCtxt) );
			   		
			   		// For each worklog
			   		contextQualifier.addWorklogQualifier( getWorklogPermissionsQualifier() );
			   		
			   		// The partial time qualifier is registered only here, so the per-issue partial
			   		// sum is computed only when an expand string is present.
			   		contextQualifier.addWorklogQualifier( getPartialTimeTrackingQualifier() );
			   		
			   		// The singular options, and issueDetails, attach an issue type bean to each
			   		// worked issue, while the plural options below gather distinct entries into
			   		// the shared WorkedIssuesBean.
			   		if(expandAll || expandIssueTypes || expandIssueDetails){
			   			contextQualifier.addWorkedIssueQualifier(getIssueTypeQualifier(_beanCtxt));
			   		}

			   		if(expandAll || expandIssuesTypes || expandIssuesDetails){
			   			contextQualifier.addWorkedIssueQualifier(getIssuesTypeQualifier(_beanCtxt));
			   		}

					// Pour chaque worklog
					if(expandAll || expandWorklogTypes || expandIssueDetails){
						contextQualifier.addWorklogQualifier(getWorklogTypesQualifier(_beanCtxt));
					}

			   		if(expandAll || expandWorklogsTypes || expandIssuesDetails){
			   			contextQualifier.addWorklogQualifier(getWorklogsTypesQualifier(_beanCtxt));
			   		}

			   		// The per-worklog status bean is enabled by all, worklogStatuses or
			   		// issuesDetails.
			   		if(expandAll || expandWorklogStatuses || expandIssuesDetails){
			   			contextQualifier.addWorklogQualifier(getWorklogStatusesQualifier(_beanCtxt));
			   		}


			   		if(expandAll || expandWorklogsStatuses || expandIssuesDetails){
			   			contextQualifier.addWorklogQualifier(getWorklogsStatusesQualifier(_beanCtxt));
			   		}

					// Pour chaque worklog
					if(expandAll || expandWorklogActors || expandIssueDetails){
						contextQualifier.addWorklogQualifier(getWorklogActorsQualifier(_beanCtxt));
			 		}

					if(expandAll || expandWorklogsActors || expandIssuesDetails){
						contextQualifier.addWorklogQualifier(getAllWorklogActorsQualifier(_beanCtxt));
					}
		       }

		       return contextQualifier;
			}

		/**
		 * Service de qualification d'un bean.
		 * Ajoute le droit de travailler sur l'issue.
		 * @param _beanCtxt Contexte.
		 * @return Servive de qualification.
		 */
		protected Qualifier<WorkedIssueBean, Issue> getIssuePermissionsQualifier(BeanFactoryContext _beanCtxt){
			// Asks the extended worklog service whether the logged-in user may log work on the
			// issue and stores the answer on the bean.
			Qualifier<WorkedIssueBean, Issue> qualifier = new Qualifier<WorkedIssueBean, Issue>() {

				@Override
				public void qualify(WorkedIssueBean _bean, Issue _issue, ContextQualifier _contextQualifier) {
					boolean isHasWorkPermission = extendedWorklogService.isHasWorkPermission(_issue, _contextQualifier.getLoggedInUser());
					_bean.setWorkable(isHasWorkPermission);
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les {@link IssueTypeJsonBean}.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorkedIssueBean, Issue> getIssueTypeQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorkedIssueBean, Issue> qualifier = new Qualifier<WorkedIssueBean, Issue>() {

				@Override
				public void qualify(WorkedIssueBean _bean, Issue _issue, ContextQualifier _contextQualifier) {
					// Builds a full issue type bean for every issue, with no deduplication, using
					// the factory's proxy for URIs.
					IssueTypeJsonBean issueTypeJsonBean = new IssueTypeBeanBuilder().jiraBaseUrls(jiraBaseUrls).context(getHttpVariablesProxy().uriInfo).issueType(_issue.getIssueTypeObject()).build();
					_bean.setIssueType(issueTypeJsonBean);
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les {@link IssueTypeJsonBean}.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorkedIssueBean, Issue> getIssuesTypeQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorkedIssueBean, Issue> qualifier = new Qualifier<WorkedIssueBean, Issue>() {

				@Override
				public void qualify(WorkedIssueBean _bean, Issue _issue, ContextQualifier _contextQualifier) {
					
					// Si le contexte est créé
    				if(_contextQualifier.workedIssuesBean != null){
    					
    					// On valide que l'issue type n'a pas déjà été ajouté, pour ne pas avoir de doublons.
    					if(_contextQualifier.workedIssuesBean.getIssueTypes().get(_issue.getIssueTypeId()) == null) {
    						// Only built when the issue type id is not yet in the shared map, so
    						// each type is added once per response; nothing happens when the
    						// context has no WorkedIssuesBean.
    						IssueTypeJsonBean issueTypeJsonBean = new IssueTypeBeanBuilder().jiraBaseUrls(jiraBaseUrls).context(getHttpVariablesProxy().uriInfo).issueType(_issue.getIssueTypeObject()).build();
    						_contextQualifier.workedIssuesBean.addIssueType(issueTypeJsonBean);
    					}
    				}
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les {@link StatusJsonBean}.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorkedIssueBean, Issue> getIssueStatusesQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorkedIssueBean, Issue> qualifier = new Qualifier<WorkedIssueBean, Issue>() {

				@Override
				public void qualify(WorkedIssueBean _bean, Issue _issue, ContextQualifier _contextQualifier) {
					
    				// Si le contexte est créé
    				if(_contextQualifier.workedIssuesBean != null){
    					
    					// On valide que le status n'a pas déjà été ajouté, pour ne pas avoir de doublons.
    					if(_contextQualifier.workedIssuesBean.getStatuses().get(_issue.getStatusId()) == null){
    						// Deduplicated by status id, so ten issues in the same status add one
    						// status bean.
    						StatusJsonBean statusJsonBean = StatusJsonBean.bean(_issue.getStatusObject(), jiraBaseUrls);
    						_contextQualifier.workedIssuesBean.addStatuses(statusJsonBean);
    					}
    				}
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les {@link TimeTrackingBean}.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorkedIssueBean, Issue> getTimeTrackingQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorkedIssueBean, Issue> qualifier = new Qualifier<WorkedIssueBean, Issue>() {
				
				@Override
				public void qualify(WorkedIssueBean _bean, Issue _issue, ContextQualifier _contextQualifier) {
		    		
					// Original estimate, remaining estimate and time spent come from the issue and
					// are formatted with the short formatter; a null value gives a null text.
					TimeTrackingBean timeTrackingBean = new TimeTrackingBean(_issue.getOriginalEstimate(), _issue.getEstimate(), _issue.getTimeSpent(), PRETTY_SHORT_FORMATTER);
					_bean.setTimeTracking(timeTrackingBean);
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute la visibilité du bean.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogCommentVisibilityQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {
	    			// Recomputes the visibility from the worklog's group and role levels with the
	    			// same rule as the base fields.
	    			_bean.setVisibility(getVisibilityBean(_issueWorklog));
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute le {@link WorklogTypeBean}.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogTypesQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {
    				// A worklog without a type id gets no worklog type bean.
    				Integer worklogTypeId = _issueWorklog.getWorklogTypeId();
					if (worklogTypeId != null)
					{
						// The BeanFactoryContext used below is the one captured when the qualifier
						// was created, not one passed per call.
						WorklogType worklogType = worklogTypeManager.getWorklogType(worklogTypeId);
						
						final WorklogTypeBean worklogTypeBean = worklogTypeBeanFactory.createWorklogTypeBean(worklogType, _beanCtxt);
	    				_bean.setWorklogType(worklogTypeBean);
					}
				}
			};
			return qualifier;
		}

		/**
		 * Enregistre les WorklogTypeBean.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogsTypesQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {

    				// Si le contexte est créé
    				if(_contextQualifier.workedIssuesBean != null){

    					// A worklog without a type id adds nothing to the shared list.
    					Integer worklogTypeId = _issueWorklog.getWorklogTypeId();
    					if (worklogTypeId != null)
    					{
    					
    						// On valide que le worklog type n'a pas déjà été ajouté, pour ne pas avoir de doublons.
    						if(_contextQualifier.workedIssuesBean.getWorklogTypes().get(worklogTypeId) == null){
    							
    							// Looked up only for ids not yet in the shared map, so each
    							// worklog type costs one lookup per response.
    							WorklogType worklogType = worklogTypeManager.getWorklogType(worklogTypeId);

				            	// An id the manager does not know adds nothing, and the next
				            	// worklog with that id will look it up again.
				            	if(worklogType != null){
				            		final WorklogTypeBean worklogTypeBean = worklogTypeBeanFactory.createWorklogTypeBean(worklogType, _beanCtxt);
									_contextQualifier.workedIssuesBean.addWorklogType(worklogTypeBean);
				            	}
    						}
    					}
    				}

				}
			};
			return qualifier;
		}

		/**
		 * Ajoute le worklogStatus.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogStatusesQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {
					
	    			String worklogStatus = _issueWorklog.getWorklogStatus();
	    			if (worklogStatus != null)
					{
						// The icon URL comes from the timesheet service for each worklog that has
						// a status, with no caching.
						String smallWorklogStatusIconUrl = timesheetService.getSmallWorklogStatusIconUrl(worklogStatus);
	    				WorklogStatusBean worklogStatusBean = new WorklogStatusBean(worklogStatus, smallWorklogStatusIconUrl);
	    				_bean.setWorklogStatus(worklogStatusBean);
					}
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les worklogStatus.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogsStatusesQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {

					// Si le contexte est créé
    				if(_contextQualifier.workedIssuesBean != null){

    					// On récupère le status
    					String worklogStatus = _issueWorklog.getWorklogStatus();

    					// Si le status existe
    					if(worklogStatus != null){
    						
    						// On valide que le status n'a pas déjà été ajouté, pour ne pas avoir de doublons.
    						if(_contextQualifier.workedIssuesBean.getWorklogStatuses().get(worklogStatus) == null){
    							
    							// Reached only once per distinct status string, because the shared
    							// map is checked first.
    							String smallWorklogStatusIconUrl = timesheetService.getSmallWorklogStatusIconUrl(worklogStatus);
    		    				WorklogStatusBean worklogStatusBean = new WorklogStatusBean(worklogStatus, smallWorklogStatusIconUrl);

    		    				_contextQualifier.workedIssuesBean.addWorklogStatus(worklogStatusBean);
    						}
    					}
    				}
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les UserJsonBean.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogActorsQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {
					
    				// Both users go through getUserBean, so a blank key gives a null author and an
    				// unknown key gives a bean holding just that key.
    				_bean.setAuthor(getUserBean(_issueWorklog.getAuthorKey(), _contextQualifier.getLoggedInUser()));
    				_bean.setUpdateAuthor(getUserBean(_issueWorklog.getUpdateAuthorKey(), _contextQualifier.getLoggedInUser()));
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les UserJsonBean.
		 * @param _beanCtxt Contexte.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getAllWorklogActorsQualifier(BeanFactoryContext _beanCtxt){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {
					
					// Si le contexte est créé
    				if(_contextQualifier.workedIssuesBean != null){
    					
						// On valide que l'utilisateur n'a pas déjà été ajouté, pour ne pas avoir de doublons.
						if(_contextQualifier.workedIssuesBean.getActors().get(_issueWorklog.getAuthorKey()) == null){
    						// Keyed by author key: ten worklogs by the same author cause one user
    						// lookup; a blank key maps to null, so it is looked up again each
    						// time.
    						_contextQualifier.workedIssuesBean.getActors().put(_issueWorklog.getAuthorKey(), getUserBean(_issueWorklog.getAuthorKey(), _contextQualifier.getLoggedInUser()));
    					}

						if(_contextQualifier.workedIssuesBean.getActors().get(_issueWorklog.getUpdateAuthorKey()) == null){
    						// The update author is checked separately, since it may differ from
    						// the author of the same worklog.
    						_contextQualifier.workedIssuesBean.getActors().put(_issueWorklog.getUpdateAuthorKey(), getUserBean(_issueWorklog.getUpdateAuthorKey(), _contextQualifier.getLoggedInUser()));
    					}
    				}
				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les droits d'update et de delete.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getWorklogPermissionsQualifier(){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {
					
					// Both permission checks reuse the single service context held by the
					// ContextQualifier for the logged-in user.
					_bean.setUpdatable(extendedWorklogService.isWorklogUpdatable(_contextQualifier.getJiraServiceContextImpl(), _issueWorklog));
					_bean.setDeletable(extendedWorklogService.isWorklogDeletable(_contextQualifier.getJiraServiceContextImpl(), _issueWorklog));

				}
			};
			return qualifier;
		}

		/**
		 * Ajoute les partialTimeTracking.
		 * @return
		 */
		protected Qualifier<WorklogJsonBean, IssueWorklog> getPartialTimeTrackingQualifier(){
			Qualifier<WorklogJsonBean, IssueWorklog> qualifier = new Qualifier<WorklogJsonBean, IssueWorklog>() {

				@Override
				public void qualify(WorklogJsonBean _bean, IssueWorklog _issueWorklog, ContextQualifier _contextQualifier) {

    				Long timeSpent = _issueWorklog.getTimeSpent();
    				
    				if(timeSpent != null){
    					// Adds this worklog's seconds to the running sum, which createWorklogBeans
    					// resets; for example worklogs of 3600 and 1800 seconds leave 5400, and a
    					// null time spent is skipped.
    					_contextQualifier.partialTimeSpent += timeSpent;
    				}

				}
			};
			return qualifier;
		}
}
