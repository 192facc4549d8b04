/*
 * Manages worklog type schemes for Jira projects. It plugs project lookup, event building and a
 * permission check into the generic scheme manager base class, and passes scheme and scheme-entity
 * reads and writes to WorklogTypeSchemeService. Each scheme entity links one issue type id to a
 * configuration id and a required flag, and validateSchemeEntityParameters rejects an issue type
 * already used elsewhere in the same scheme. Its result feeds the createSchemeEntity and
 * updateSchemeEntity overloads that take a validation result. Every entity create, update or
 * delete here is followed by flushProjectScheme on the owning scheme id. Issue types are resolved
 * first through the pseudo types in DefaultIssueTypes, then through the constants manager.
 */
package fr.garbelia.myaatm.worklogtype.scheme;

import com.atlassian.cache.CacheManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.Named;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.association.NodeAssociationStoreForAO;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.issue.issuetype.DefaultIssueTypes;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.jira.scheme.AbstractSchemeManager;
import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.jira.scheme.exception.EntityException;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;
import fr.garbelia.myaatm.worklogtype.scheme.ao.service.WorklogTypeSchemeService;
import fr.garbelia.myaatm.worklogtype.scheme.event.WorklogTypeSchemeAddedToEvent;
import fr.garbelia.myaatm.worklogtype.scheme.event.WorklogTypeSchemeCopiedEvent;
import fr.garbelia.myaatm.worklogtype.scheme.event.WorklogTypeSchemeCreatedEvent;
import fr.garbelia.myaatm.worklogtype.scheme.event.WorklogTypeSchemeRemovedFromProjectEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jfree.util.Log;

/**
 * Binds the generic scheme manager to projects as the associated objects, WorklogTypeScheme as the
 * scheme and WorklogTypeSchemeEntity as its rows.
 */
public class WorklogTypeSchemeManagerImpl extends
		AbstractSchemeManager<Project, WorklogTypeScheme, WorklogTypeSchemeEntity> implements
		WorklogTypeSchemeManager {

	private final JiraAuthenticationContext jiraAuthenticationContext;
	private final IssueTypeManager issueTypeManager;
	/**
	 * Read only by getAssociatedObjectFromId, to turn a stored association id back into a Project.
	 */
	private ProjectManager projectManager;

	private final ConstantsManager constantsManager;

	private final WorklogTypeSchemeService worklogTypeSchemeService;

	private final ApplicationProperties applicationProperties;

	/**
	 * Supplies the pseudo issue types (the anyIssueTypes map keyed by id string, plus the standard
	 * and sub-task entries), which are consulted before real issue types.
	 */
	private final DefaultIssueTypes defaultIssueTypes;

	public WorklogTypeSchemeManagerImpl(final I18nHelper.BeanFactory _i18n,
			final JiraAuthenticationContext _jiraAuthenticationContext,
			final ProjectManager _projectManager, final IssueTypeManager _issueTypeManager,
			final CacheManager _cacheManager, final EventPublisher _eventPublisher,
			final NodeAssociationStoreForAO _nodeAssociationStoreForAO,
			WorklogTypeSchemeService _worklogTypeSchemeService,
			ConstantsManager _constantsManager, PluginPermissionManager _pluginPermissionManager,
			ApplicationProperties _applicationProperties, DefaultIssueTypes _defaultIssueTypes) {
		// The base class receives the shared collaborators, including the plugin permission
		// manager that hasCreatePermission reads through the inherited field.
		super(_i18n, _cacheManager, _eventPublisher, _jiraAuthenticationContext,
				_nodeAssociationStoreForAO, _pluginPermissionManager);

		jiraAuthenticationContext = _jiraAuthenticationContext;
		issueTypeManager = _issueTypeManager;
		projectManager = _projectManager;
		constantsManager = _constantsManager;
		worklogTypeSchemeService = _worklogTypeSchemeService;
		applicationProperties = _applicationProperties;
		defaultIssueTypes = _defaultIssueTypes;
	}

	@Override
	public String getSchemeDesc() {
		// Returns the same label as getSchemeEntityName.
		return "WorklogTypeScheme";
	}

	@Override
	public WorklogTypeSchemeService getSchemeService() {
		return worklogTypeSchemeService;
	}

	@Override
	public String getSchemeEntityName() {
		return "WorklogTypeScheme";
	}

	@Override
	public SchemeResult<WorklogTypeScheme> createScheme(
			SchemeValidationResult _validationResult) {

		// Nothing is ever added to this collection, so the result always carries no errors
		// together with whatever the service returned.
		final ErrorCollection errors = new SimpleErrorCollection();
		final WorklogTypeScheme createScheme = worklogTypeSchemeService.createScheme(
				_validationResult.getName(), _validationResult.getDescription());
		return new SchemeResult<WorklogTypeScheme>(errors, createScheme);
	}

	@Override
	public SchemeResult<WorklogTypeScheme> updateScheme(
			SchemeValidationResult _validationResult) {

		final ErrorCollection errors = new SimpleErrorCollection();

		// Only the id, name and description from the validation result reach the service.
		final WorklogTypeScheme updatedScheme = worklogTypeSchemeService.updateScheme(
				_validationResult.getId(), _validationResult.getName(),
				_validationResult.getDescription());
		return new SchemeResult<WorklogTypeScheme>(errors, updatedScheme);
	}

	@Override
	public WorklogTypeSchemeEntity createSchemeEntity(WorklogTypeScheme _scheme,
			WorklogTypeSchemeEntity _schemeEntity) throws EntityException {
		WorklogTypeSchemeEntity createdSchemeEntity = worklogTypeSchemeService.createSchemeEntity(
				_scheme, _schemeEntity);

		// now we need to flush all cached schemes for this scheme id
		flushProjectScheme(createdSchemeEntity.getSchemeId());

		return createdSchemeEntity;
	}

	@Override
	public WorklogTypeSchemeEntity createSchemeEntity(WorklogTypeScheme _scheme, String _issueTypeId,
			Long _worklogConfigurationId, Boolean _isWorklogTypeRequired) throws EntityException {
		// The id arrives as a string and is parsed before anything is written. A non-numeric value
		// throws NumberFormatException, and no entity is created.
		Long issueTypeId = Long.valueOf(_issueTypeId);

		WorklogTypeSchemeEntity createdSchemeEntity = worklogTypeSchemeService.createSchemeEntity(
				_scheme, issueTypeId, _worklogConfigurationId, _isWorklogTypeRequired);

		// now we need to flush all cached schemes for this scheme id
		flushProjectScheme(createdSchemeEntity.getSchemeId());

		return createdSchemeEntity;
	}

	@Override
	public WorklogTypeSchemeEntity createSchemeEntity(
			WorklogTypeSchemeEntityValidationResult _validationResult) throws EntityException {
		// The issue type id here is already a Long, parsed earlier by
		// validateSchemeEntityParameters.
		WorklogTypeSchemeEntity createdSchemeEntity = worklogTypeSchemeService.createSchemeEntity(
				_validationResult.getSchemeId(), _validationResult.getIssueTypeId(),
				_validationResult.getConfigurationId(), _validationResult.getWorklogTypeRequired());

		// now we need to flush all cached schemes for this scheme id
		flushProjectScheme(createdSchemeEntity.getSchemeId());

		return createdSchemeEntity;
	}

	@Override
	public WorklogTypeSchemeEntity updateSchemeEntity(
			WorklogTypeSchemeEntityValidationResult _validationResult) throws EntityException {

		// The scheme id used for the flush below is read from the entity the service returns, not
		// from the validation result.
		final WorklogTypeSchemeEntity updatedSchemeEntity = worklogTypeSchemeService
				.updateSchemeEntity(_validationResult.getSchemeEntitytId(),
						_validationResult.getIssueTypeId(),
						_validationResult.getConfigurationId(),
						_validationResult.getWorklogTypeRequired());

		// now we need to flush all cached schemes for this scheme id
		flushProjectScheme(updatedSchemeEntity.getSchemeId());

		return updatedSchemeEntity;
	}

	@Override
	public IssueType getIssueType(Long _issueTypeId) {
		// Looks the id up as a string key in the pseudo-type map first. Only on a miss does it ask
		// the constants manager.
		IssueType issueType = defaultIssueTypes.anyIssueTypes.get(_issueTypeId.toString());
		if (issueType == null) {
			issueType = constantsManager.getIssueType(_issueTypeId.toString());
		}
		return issueType;
	}

	@Override
	public WorklogTypeSchemeEntityValidationResult validateSchemeEntityParameters(Long _schemeId,
			Long _schemeEntitytId, String _issueTypeId, Long _configurationId,
			Boolean _isWorklogTypeRequired) {

		// Errors and reasons gather across the whole loop, so several clashing entities each add a
		// message.
		final SimpleErrorCollection errors = new SimpleErrorCollection();

		final Set<SchemeEntityReason> reasons = EnumSet.noneOf(SchemeEntityReason.class);
		final I18nHelper i18nBean = getI18nBean();

		// getSchemeObject comes from the base class. The scheme's current entities are the set
		// checked for duplicates.
		final WorklogTypeScheme worklogTypeScheme = getSchemeObject(_schemeId);
		// Parsed before the loop, so a non-numeric id throws NumberFormatException before any
		// check runs.
		final Long issueTypeId = Long.valueOf(_issueTypeId);
		// Example: a scheme has entities for issue types 10 and 11. Creating with "10" and no
		// entity id matches the first entity, adds one error and marks the result FORBIDDEN.
		// Editing the type-10 entity itself with "10" skips it and passes.
		for (WorklogTypeSchemeEntity entity : worklogTypeScheme.getEntities()) {
			// if we are editing an entity, here we are excluding this one from
			// validation check
			if (_schemeEntitytId != null && entity.getId().equals(_schemeEntitytId)) {

			} else if (entity.getIssueTypeId().toString().equals(_issueTypeId)) {
				// Resolved only to build the message, which shows the clashing type's id and name.
				IssueType issueType = getIssueType(issueTypeId);
				errors.addErrorMessage(i18nBean.getText(
						"myaatm.errors.worklogTypeSchemeEntity.issueType.already.associated",
						issueType.getId(), issueType.getName()));
				reasons.add(SchemeEntityReason.FORBIDDEN);
			}
		}

		// A failing result carries only errors and reasons. A passing one carries the parsed
		// values that the create and update overloads later read.
		if (errors.hasAnyErrors())
			return new WorklogTypeSchemeEntityValidationResult(errors, reasons);
		else
			return new WorklogTypeSchemeEntityValidationResult(errors, _schemeId,
					_schemeEntitytId, issueTypeId, _configurationId, _isWorklogTypeRequired);
	}

	@Override
	public Collection<IssueType> getAvailableIssueTypes(Long _schemeId) {

		// The result keeps a fixed order: the pseudo standard type, then the pseudo sub-task type,
		// then the real types from the issue type manager. Any type already mapped in the scheme
		// is left out.
		final Collection<IssueType> availableIssueTypes = new ArrayList<IssueType>();
		// Ids are kept as strings because IssueType.getId() returns a String, so these contains
		// checks compare like with like.
		final List<String> alreadyAssociatedIssueTypeIds = new ArrayList<String>();
		final WorklogTypeScheme worklogTypeScheme = getSchemeObject(_schemeId);
		for (WorklogTypeSchemeEntity entity : worklogTypeScheme.getEntities()) {
			alreadyAssociatedIssueTypeIds.add(entity.getIssueTypeId().toString());
		}

		// Example: if the scheme already maps the pseudo standard type's id, the list starts with
		// the pseudo sub-task type.
		if (!alreadyAssociatedIssueTypeIds.contains(defaultIssueTypes.anyStandardIssueType.getId())) {
			availableIssueTypes.add(defaultIssueTypes.anyStandardIssueType);
		}

		if (!alreadyAssociatedIssueTypeIds.contains(defaultIssueTypes.anySubTaskIssueType.getId())) {
			availableIssueTypes.add(defaultIssueTypes.anySubTaskIssueType);
		}

		final Collection<IssueType> issueTypes = issueTypeManager.getIssueTypes();
		for (IssueType issueType : issueTypes) {
			if (!alreadyAssociatedIssueTypeIds.contains(issueType.getId())) {
				availableIssueTypes.add(issueType);
			}
		}

		return availableIssueTypes;
	}

	@Override
	public void deleteEntity(WorklogTypeSchemeEntity _worklogTypeSchemeEntity)
			throws EntityException {
		// A null entity is refused with an EntityException, and no service call or flush happens.
		if (_worklogTypeSchemeEntity != null) {
			// The scheme id is read before the service deletes the entity, so the flush does not
			// depend on the entity after deletion.
			Long schemeId = _worklogTypeSchemeEntity.getSchemeId();
			worklogTypeSchemeService.deleteSchemeEntity(_worklogTypeSchemeEntity);
			// now we need to flush all cached schemes for this scheme id
			flushProjectScheme(schemeId);
		} else {
			String errorMsg = "The worklogTypeSchemeEntity is null ! Nothing to delete !";
			throw new EntityException(errorMsg);
		}
	}

	@Override
	public void deleteEntity(Long _schemeEntityId) throws EntityException {
		// The lookup result is passed on unchecked. When no entity exists, the inner deleteEntity
		// throws on null.
		WorklogTypeSchemeEntity worklogTypeSchemeEntity = worklogTypeSchemeService
				.findEntityById(_schemeEntityId);
		try {
			// Any EntityException from the inner call is logged as a warning and replaced by one
			// whose message names the requested id.
			deleteEntity(worklogTypeSchemeEntity);
		} catch (EntityException ee) {
			String errorMsg = "The worklogTypeSchemeEntity with " + _schemeEntityId
					+ " does not exist ! Nothing to delete !";
			Log.warn(errorMsg);
			throw new EntityException(errorMsg);
		}
	}

	@Override
	public SchemesResult<WorklogTypeScheme> getWorklogTypeSchemes(SchemeModel _schemeModel) {

		final ErrorCollection errors = new SimpleErrorCollection();
		// getSchemeObjects is inherited and filters by the given model. Only a null result is
		// treated as an error, while an empty list is returned as a normal result.
		List<WorklogTypeScheme> schemes = getSchemeObjects(_schemeModel);
		if (schemes == null) {
			errors.addErrorMessage(getI18nBean().getText(
					"myaatm.errors.no.WorklogTypeScheme.for.current.filter"));
			return new SchemesResult<WorklogTypeScheme>(errors);
		}
		return new SchemesResult<WorklogTypeScheme>(errors, schemes);
	}

	@Override
	public SchemesResult<WorklogTypeScheme> getWorklogTypeSchemes() {

		final ErrorCollection errors = new SimpleErrorCollection();
		// Same null handling as the filtered overload, but over every scheme the service holds.
		List<WorklogTypeScheme> schemes = worklogTypeSchemeService.findAll();
		if (schemes == null) {
			errors.addErrorMessage(getI18nBean().getText(
					"myaatm.errors.no.WorklogTypeScheme.for.current.filter"));
			return new SchemesResult<WorklogTypeScheme>(errors);
		}
		return new SchemesResult<WorklogTypeScheme>(errors, schemes);
	}

	@Override
	protected void sortAssociatedObjectsOnName(List<Project> _associatedObjects) {
		// Sorts the caller's list in place by project name.
		Collections.sort(_associatedObjects, Named.NAME_COMPARATOR);
	}

	@Override
	protected Project getAssociatedObjectFromId(Long _id) {
		// Resolves an id stored in a scheme association back to its Project.
		return projectManager.getProjectObj(_id);
	}

	@Override
	public SchemeResult<WorklogTypeScheme> getWorklogTypeScheme(Long _id) {
		final ErrorCollection errors = new SimpleErrorCollection();
		// A missing scheme gives a result holding only an error message and no scheme.
		WorklogTypeScheme scheme = worklogTypeSchemeService.findById(_id);
		if (scheme == null) {
			errors.addErrorMessage(getI18nBean().getText(
					"myaatm.errors.no.WorklogTypeScheme.for.current.filter"));
			return new SchemeResult<WorklogTypeScheme>(errors);
		}
		return new SchemeResult<WorklogTypeScheme>(errors, scheme);
	}

	@Override
	public WorklogTypeSchemeEntity getWorklogTypeSchemeEntity(WorklogTypeScheme _scheme) {
		return null;
	}

	@Override
	protected WorklogTypeSchemeCreatedEvent createSchemeCreatedEvent(
			WorklogTypeScheme worklogTypeScheme) {
		// Event factories used by the base class for scheme creation, project association and
		// removal, and copying.
		return new WorklogTypeSchemeCreatedEvent(worklogTypeScheme);
	}

	@Override
	protected WorklogTypeSchemeAddedToEvent createSchemeAddedToEvent(
			WorklogTypeScheme worklogTypeScheme, Project associatedObject) {
		return new WorklogTypeSchemeAddedToEvent(worklogTypeScheme, associatedObject);
	}

	@Override
	protected WorklogTypeSchemeRemovedFromProjectEvent createSchemeRemovedFromAssociationEvent(
			WorklogTypeScheme worklogTypeScheme, Project associatedObject) {
		return new WorklogTypeSchemeRemovedFromProjectEvent(worklogTypeScheme, associatedObject);
	}

	@Override
	protected WorklogTypeSchemeCopiedEvent createSchemeCopiedEvent(
			WorklogTypeScheme worklogTypeScheme, WorklogTypeScheme newOne) {
		return new WorklogTypeSchemeCopiedEvent(worklogTypeScheme, newOne);
	}

	@Override
	protected boolean hasCreatePermission() {

		// The current user comes from the authentication context. Only a user the plugin
		// permission manager counts as administrator may create schemes.
		ApplicationUser loggedInUser = UserCompatibilityHelper
				.getLoggedInApplicationUser(jiraAuthenticationContext);
		return pluginPermissionManager.isAdministrator(loggedInUser);
	}

	@Override
	public WorklogTypeSchemeEntity[] getSchemeEntities(WorklogTypeScheme _scheme) {
		// Returns the scheme's own entity array, as the scheme supplies it.
		return _scheme.getEntities();
	}

	@Override
	public List<WorklogTypeScheme> findSchemesFor(Condition _condition) {
		// The condition goes to the service unchanged, and its list is returned as is.
		List<WorklogTypeScheme> worklogTypeSchemes = worklogTypeSchemeService
				.findSchemesFor(_condition);
		
		return worklogTypeSchemes;
	}


	@Override
	public List<Integer> getWorklogTypeIdsFor(IssueContext _issueContext) {
		List<Integer> worklogTypeIds = null;
		return worklogTypeIds;
	}
}
