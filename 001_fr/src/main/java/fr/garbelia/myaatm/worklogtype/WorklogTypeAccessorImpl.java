/*
 * Works out which worklog types may be logged on an issue or issue context. It finds the project's
 * worklog type scheme and picks the scheme entity for the issue type, falling back to the entity
 * for any standard issue type or any sub-task. It then loads that entity's configuration scheme
 * and turns its entries into worklog types, putting a "not defined" placeholder first when the
 * entity does not require a type. A project with no scheme gets every worklog type only when an
 * application option is on. For a real issue, the list is finally narrowed to the ids its workflow
 * allows. It also wraps Active Objects worklog types in WorklogTypeImpl.
 */
package fr.garbelia.myaatm.worklogtype;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import fr.garbelia.jira.issue.issuetype.DefaultIssueTypes;
import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.myaatm.ao.WorklogTypeImpl;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfigurationEntity;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Gives access to Worklog Types, from any plugin context
 */
public class WorklogTypeAccessorImpl implements WorklogTypeAccessor {

	/** IoC */
	private final IssueManager								issueManager;
	private final ApplicationProperties						applicationProperties;
	private final WorkflowController						workflowController;
	private final WorklogTypeSchemeManager					worklogTypeSchemeManager;
	private final WorklogTypeConfigurationManager			worklogTypeConfigurationManager;
	private final WorklogTypeManager						worklogTypeManager;
	private final DefaultIssueTypes							defaultIssueTypes;
	/**
	 * Used with the authentication context to build an I18nHelper for whoever is logged in at the
	 * time of the call.
	 */
	protected final I18nHelper.BeanFactory					i18n;
	protected final JiraAuthenticationContext				jiraAuthenticationContext;

	/**
	 * Guava function that maps a worklog type to its id; getWorklogTypeIdsFor uses it to turn the
	 * resolved list into ids.
	 */
	public static Function<WorklogType, Integer>	worklogTypesToIds = new Function<WorklogType, Integer>() {
																															@Override
																															public Integer apply(
																																	WorklogType _worklogType) {
																																return _worklogType
																																		.getId();
																															}
																														};

	/**
	 * OSGI init
	 */
	public WorklogTypeAccessorImpl(final IssueManager _issueManager,
			final ApplicationProperties _applicationProperties,
			final I18nHelper.BeanFactory _i18n,
			final JiraAuthenticationContext _jiraAuthenticationContext,
			final WorkflowController _workflowController,
			final WorklogTypeSchemeManager _worklogTypeSchemeManager,
			final WorklogTypeConfigurationManager _worklogTypeConfigurationManager,
			final WorklogTypeManager _worklogTypeManager,
			final DefaultIssueTypes _defaultIssueTypes) {
		this.issueManager = _issueManager;
		this.applicationProperties = _applicationProperties;
		this.i18n = _i18n;
		this.jiraAuthenticationContext = _jiraAuthenticationContext;
		this.workflowController = _workflowController;
		this.worklogTypeConfigurationManager = _worklogTypeConfigurationManager;
		this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
		this.worklogTypeManager = _worklogTypeManager;
		this.defaultIssueTypes = _defaultIssueTypes;
	}

	/**
	 * Builds a new helper on each call, so the placeholder's text uses the language of the user
	 * logged in when its name is read, not when it was created.
	 */
	protected I18nHelper getI18nBean() {
		return this.i18n.getInstance(this.jiraAuthenticationContext.getLoggedInUser());
	}

	/**
	 * Read only when the project has no worklog type scheme; it decides whether such projects get
	 * all worklog types or none.
	 */
	public boolean isAllWorklogTypesModeEnabled() {
		final boolean isEnabled = this.applicationProperties.getOption("All.Worklog.Types.by.default");
		return isEnabled;
	}

	@Override
	public Collection<Integer> getWorklogTypeIdsFor(IssueContext _issueContext) {
		// Collections2.transform returns a view over the list that was just resolved, so each id
		// is read from its type when accessed, not copied now.
		final Collection<Integer> worklogTypeIds = Collections2.transform(this.getWorklogTypesFor(_issueContext),
				WorklogTypeAccessorImpl.worklogTypesToIds);
		return worklogTypeIds;
	}

	@Override
	public List<WorklogType> getWorklogTypesFor(final Long _issueId) {
		// An Issue is also an IssueContext, so this goes through the context overload and so also
		// gets the workflow filtering that applies only to Issue instances.
		Issue issue = this.issueManager.getIssueObject(_issueId);
		return this.getWorklogTypesFor(issue);
	}

	@Override
	public WorklogType getNoWorklogType() {
		// A new instance is built on each call. Id -1 and sequence -1 set it apart from stored
		// types, and its name and description both come from the same i18n key.
		final WorklogType noWorklogType = new WorklogTypeImpl(null) {

			@Override
			public int getId() {
				return -1;
			}

			@Override
			public String getName() {
				return WorklogTypeAccessorImpl.this.getI18nBean().getText("myaatm.logwork.notDefinedWorklogtype");
			}

			@Override
			public String getDescription() {
				return WorklogTypeAccessorImpl.this.getI18nBean().getText("myaatm.logwork.notDefinedWorklogtype");
			}

			@Override
			public String getIconUrl() {
				return "";
			}

			@Override
			public Long getSequence() {
				return -1L;
			}

			@Override
			public String getColor() {
				return "";
			}

			@Override
			public Long getLinkedRole() {
				return null;
			}
		};
		return noWorklogType;
	}

	@Override
	public List<WorklogType> getWorklogTypesFor(final IssueContext _issueContext) {
		List<WorklogType> worklogTypes = new ArrayList<WorklogType>();
		WorklogTypeScheme worklogTypeScheme = this.worklogTypeSchemeManager.getSchemeFor(_issueContext.getProjectObject());
		if (worklogTypeScheme != null) {
			WorklogTypeSchemeEntity[] worklogTypeSchemeEntities = worklogTypeScheme.getEntities();
			WorklogTypeSchemeEntity applicableWorklogTypeSchemeEntity = null;
			WorklogTypeSchemeEntity defaultWorklogTypeSchemeEntity = null;
			Boolean applicableWorklogTypeSchemeEntityIsStandard = false;
			for (WorklogTypeSchemeEntity worklogTypeSchemeEntity : worklogTypeSchemeEntities) {
				// Negative issue-type ids mark the catch-all entities. Only the one that fits the
				// issue's kind, standard or sub-task, becomes the default. If several entities
				// match, the last one in the array wins, and the same goes for exact matches
				// below.
				if (worklogTypeSchemeEntity.getIssueTypeId() < 0) {
					if ((_issueContext.getIssueType().isSubTask() == false)
							&& worklogTypeSchemeEntity.getIssueTypeId().equals(
								Long.valueOf(this.defaultIssueTypes.anyStandardIssueType.getId()))) {
						defaultWorklogTypeSchemeEntity = worklogTypeSchemeEntity;
					} else if ((_issueContext.getIssueType().isSubTask() == true)
							&& worklogTypeSchemeEntity.getIssueTypeId().equals(
								Long.valueOf(this.defaultIssueTypes.anySubTaskIssueType.getId()))) {
						defaultWorklogTypeSchemeEntity = worklogTypeSchemeEntity;
					}
				} else {
					if (worklogTypeSchemeEntity.getIssueTypeId().equals(Long.valueOf(_issueContext.getIssueTypeId()))) {
						applicableWorklogTypeSchemeEntity = worklogTypeSchemeEntity;
					}
				}
			}
			// An entity for the exact issue type wins over the catch-all. For example, with
			// entities for the any-standard type and for type 10002, an issue of type 10002 uses
			// the second, while a standard issue of type 10005 uses the first.
			if (applicableWorklogTypeSchemeEntity == null) {
				applicableWorklogTypeSchemeEntity = defaultWorklogTypeSchemeEntity;
			}
			if (applicableWorklogTypeSchemeEntity != null) {
				// A null flag counts as required. The placeholder is added only when the flag is
				// explicitly false, and it goes first, before the configured types.
				if ((applicableWorklogTypeSchemeEntity.getWorklogConfigurationRequired() != null)
						&& (applicableWorklogTypeSchemeEntity.getWorklogConfigurationRequired() == false)) {
					worklogTypes.add(this.getNoWorklogType());
				}
				SchemeManager.SchemeResult<WorklogTypeConfiguration> worklogTypeConfigurationScheme = this.worklogTypeConfigurationManager
						.getWorklogTypeConfigurationScheme(applicableWorklogTypeSchemeEntity.getWorklogConfigurationId());
				// If the configuration scheme is not valid, the list keeps at most the
				// placeholder.
				if (worklogTypeConfigurationScheme.isValid()) {
					WorklogTypeConfiguration scheme = worklogTypeConfigurationScheme.getScheme();
					WorklogTypeConfigurationEntity[] worklogTypeConfigurationEntities = scheme.getEntities();
					for (WorklogTypeConfigurationEntity worklogTypeConfigurationEntity : worklogTypeConfigurationEntities) {
						Long worklogTypeId = worklogTypeConfigurationEntity.getWorklogTypeId();
						// Types are added in the order of the configuration entries. The Long id
						// is cut to int for the lookup.
						WorklogType worklogType = this.worklogTypeManager.getWorklogType(worklogTypeId.intValue());
						worklogTypes.add(worklogType);
					}
				}
			}
		} else {
			// With no scheme, the list stays empty unless the option is on. In that case it holds
			// the placeholder followed by every worklog type from the manager.
			boolean isEnabled = this.isAllWorklogTypesModeEnabled();
			if (isEnabled) {
				worklogTypes.add(this.getNoWorklogType());
				worklogTypes.addAll(this.worklogTypeManager.getWorklogTypes());
			}
		}
		// A plain IssueContext that is not an Issue is returned unfiltered.
		if (_issueContext instanceof Issue) {
			Issue issue = (Issue) _issueContext;

			// Retrieve list of worklog type ids allowed by the workflow
			List<Integer> worklogTypeIdsByWorkflow = this.workflowController.getAllowedWorklogTypesIds(issue);

			// A null or empty list from the workflow means no restriction. Otherwise only types
			// whose id is in the list are kept, in their existing order. The placeholder survives
			// only if -1 is among the allowed ids.
			if (worklogTypeIdsByWorkflow != null && !worklogTypeIdsByWorkflow.isEmpty()) {
				// Filter worklog types by the list of ids allowed by the workflow
				List<WorklogType> filteredWorklogTypes = new ArrayList<WorklogType>();
				for (WorklogType worklogType : worklogTypes) {
					if (worklogTypeIdsByWorkflow.contains(worklogType.getId())) {
						filteredWorklogTypes.add(worklogType);
					}
				}
				worklogTypes = filteredWorklogTypes;
			}
		}
		return worklogTypes;
	}

	/**
	 * Wraps an Active Objects worklog type in a WorklogTypeImpl
	 */
	@Override
	public WorklogType toWorklogType(final WorklogType _worklogType) {
		WorklogType worklogType = _worklogType;
		// Any other worklog type is returned as the same reference, unwrapped.
		if (_worklogType instanceof fr.garbelia.myaatm.ao.WorklogType) {
			worklogType = new WorklogTypeImpl((fr.garbelia.myaatm.ao.WorklogType) _worklogType);
		}
		return worklogType;
	}

	/**
	 * Wraps each Active Objects worklog type of the list in a WorklogTypeImpl
	 */
	@Override
	public List<WorklogType> toWorklogTypes(final List<WorklogType> _worklogTypes) {
		// Builds a new list in the same order. The input list must not be null, or stream() fails.
		List<WorklogType> worklogTypes = _worklogTypes.stream().map(_worklogType -> this.toWorklogType(_worklogType))
				.collect(Collectors.toList());
		return worklogTypes;
	}

}
