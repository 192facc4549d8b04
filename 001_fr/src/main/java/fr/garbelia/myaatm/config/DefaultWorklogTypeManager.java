/*
 * Manages worklog types. It validates and saves creates and updates through WorklogTypeService,
 * and it reorders types by renumbering their sequences from 1. It removes types, keeps a global
 * default type id in application properties, and works out which types apply to a given user,
 * project or issue. The validate methods return a result object holding an ErrorCollection and a
 * set of reasons, and the result-based createWorklogType and updateWorklogType read their values
 * from that object, while the direct overloads throw instead. Most write paths end by clearing the
 * service caches so that later reads go back to the store.
 */
package fr.garbelia.myaatm.config;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.jira.util.BaseUrl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.util.dbc.Assertions;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;
import com.google.common.collect.Lists;

import fr.garbelia.common.issue.config.AbstractIssueConstantsAOManager;
import fr.garbelia.common.issue.utils.ValidationUtils;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.common.utils.collections.CollectionReorderer;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.ao.service.WorklogTypeService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager.AbstractWorklogTypeValidationResult;
import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager.WorklogTypeResult;
import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager.WorklogTypeValidationResult;
import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager.WorklogTypesResult;
import fr.garbelia.myaatm.config.service.GenericConstantException;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericValue;

/**
 * This is the default implementation of the WorklogTypeManager interface. It is
 * used to read, write and search for WorklogTypes in JIRA.
 *
 */
public class DefaultWorklogTypeManager
        extends AbstractIssueConstantsAOManager<WorklogType, ExtendedWorklog> implements WorklogTypeManager {

    /**
     * Used for a warning when the stored default type id points at no type, and for an error when
     * a user's preferred type property is not a number.
     */
    private Logger log = Logger.getLogger(DefaultWorklogTypeManager.class);

    /**
     * translation manager
     */
    private final TranslationManager translationManager;
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final BaseUrl baseUrl;
    private final ApplicationProperties applicationProperties;
    /**
     * Backing store for every read and write of worklog types in this class; its caches are
     * cleared after most writes so later reads see the change.
     */
    private final WorklogTypeService<WorklogType> worklogTypeService;
    private final MinyaaWorklogService minyaaWorklogService;
    /**
     * Used in three places: checking a linked role during validation, picking a default type by
     * role membership, and listing roles with an extra "None" entry.
     */
    private ProjectRoleManager projectRoleManager;
    private final IssueManager issueManager;
    private final I18nHelper.BeanFactory i18nFactory;
    private final PluginPermissionManager pluginPermissionManager;
    private final UserPropertyManager userPropertyManager;
    private final WorklogTypeSchemeManager worklogTypeSchemeManager;
    private final WorklogTypeConfigurationManager worklogTypeConfigurationManager;
    /**
     * Second source of allowed type ids for an issue, asked only when the scheme manager returns
     * null.
     */
    private final WorkflowController workflowController;

    /**
     * Used by getMatchingWorklogs to query worklog rows on their "worklogtype" column.
     */
    protected WorklogHelper worklogHelper;
    /**
     * Used by swapWorklogs for a bulk update on the WorklogExt entity; it is set from the last
     * constructor parameter.
     */
    protected OfBizDelegator ofBizDelegator;

    /**
     * One sentinel instance, wrapped around a null record and shared by all managers, returned by
     * getNotDefinedWorklogType.
     */
    public static WorklogType NotDefinedWorklogType = new fr.garbelia.myaatm.ao.WorklogTypeImpl((fr.garbelia.myaatm.ao.WorklogType) null);

    /**
     * Constructor for DefaultWorklogTypeManager
     *
     * @param _i18nFactory                       the _i18nFactory
     * @param _worklogTypeService                     the _worklogTypeService
     * @param constantsManager                   the constantsManager
     * @param ofBizDelegator                     the ofBizDelegator
     * @param translationManager                 the translationManager
     * @param jiraAuthenticationContext          the jiraAuthenticationContext
     * @param applicationProperties              the applicationProperties
     * @param _projectRoleManager                the projectRoleManager
     * @param _issueManager                      the JIRA issue manager
     * @param _workflowController                the workflow controller
     * @param _pluginPermissionManager           the plugin permissions manager
     * @param _userPropertyManager               the user property manager
     * @param _minyaaWorklogService              the extended worklog service
     * @param _worklogHelper                     the worklog helper
     * @param _worklogTypeSchemeManager               the worklog type scheme manager
     * @param _worklogTypeConfigurationManager        the worklog type configuration manager
     * @param _ofBizDelegator                    the delegator used for bulk worklog updates
     */
    public DefaultWorklogTypeManager(I18nHelper.BeanFactory _i18nFactory, WorklogTypeService _worklogTypeService,
                                     ConstantsManager constantsManager, OfBizDelegator ofBizDelegator, TranslationManager translationManager,
                                     JiraAuthenticationContext jiraAuthenticationContext, ApplicationProperties applicationProperties, ProjectRoleManager _projectRoleManager,
                                     IssueManager _issueManager, WorkflowController _workflowController, PluginPermissionManager _pluginPermissionManager,
                                     UserPropertyManager _userPropertyManager, MinyaaWorklogService _minyaaWorklogService,
                                     WorklogHelper _worklogHelper, WorklogTypeSchemeManager _worklogTypeSchemeManager,
                                     WorklogTypeConfigurationManager _worklogTypeConfigurationManager, OfBizDelegator _ofBizDelegator) {
        this.i18nFactory = _i18nFactory;
        this.worklogTypeService = _worklogTypeService;
        this.translationManager = translationManager;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.minyaaWorklogService = _minyaaWorklogService;
        // BaseUrl is looked up through ComponentAccessor instead of being passed in, so the Jira
        // component container must already be available when this constructor runs.
        this.baseUrl = ComponentAccessor.getComponent(BaseUrl.class);
        this.applicationProperties = applicationProperties;
        this.projectRoleManager = _projectRoleManager;
        this.issueManager = _issueManager;
        this.workflowController = _workflowController;
        this.pluginPermissionManager = _pluginPermissionManager;
        this.userPropertyManager = _userPropertyManager;
        this.worklogHelper = _worklogHelper;
        this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
        this.worklogTypeConfigurationManager = _worklogTypeConfigurationManager;
        this.ofBizDelegator = _ofBizDelegator;
    }

    /**
     * A new helper is built on each call for the user who is logged in at that moment, so every
     * message is in that user's language.
     */
    I18nHelper getI18nBean() {
        return i18nFactory.getInstance(jiraAuthenticationContext.getLoggedInUser());
    }

    /**
     * Passing a null id is what puts validateWorklogTypeParameters into create mode, which turns
     * off the self-match exception in the duplicate-name check.
     */
    public WorklogTypeValidationResult<WorklogType> validateCreateWorklogType(String _name, String _description,
            String _iconUrl, String _color, Long _linkedRole, Long _sequence) {
        WorklogTypeValidationResult<WorklogType> result = validateWorklogTypeParameters(null, _name, _description, _iconUrl, _color,
                _linkedRole, _sequence);
        return result;
    }
    
	/**
	 * Only plugin administrators pass; the same check guards both create and update validation,
	 * because both go through validateWorklogTypeParameters.
	 */
	protected boolean hasCreatePermission() {
		ApplicationUser loggedInUser = UserCompatibilityHelper
				.getLoggedInApplicationUser(jiraAuthenticationContext);
		return this.pluginPermissionManager.isAdministrator(loggedInUser);
	}

	/**
	 * The checks run in order. First comes permission, which returns at once with FORBIDDEN and
	 * skips all field checks. Then the required fields and their formats, then sequence and role,
	 * and last the name uniqueness check. A failing result carries only errors and reasons; a
	 * passing one carries the submitted values and the id for later create or update.
	 */
	@Override
	public WorklogTypeValidationResult<WorklogType> validateWorklogTypeParameters(Integer _id,
			String _name, String _description, String _iconUrl, String _color,
			Long _linkedRole, Long _sequence) {
		I18nHelper i18nBean = getI18nBean();
		// A null id means create and a non-null id means update of that id.
		boolean doCreate = (_id == null);

		final SimpleErrorCollection errors = new SimpleErrorCollection();
		// An EnumSet records each reason once, even when several fields add the same reason.
		final Set<AbstractWorklogTypeValidationResult.Reason> reasons = EnumSet
				.noneOf(AbstractWorklogTypeValidationResult.Reason.class);

		/** CHECK USER RIGHTS **/
		if (!this.hasCreatePermission()) {
			errors.addErrorMessage(i18nBean.getText("myaatm.errors.not.authorized"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.FORBIDDEN);
			return new WorklogTypeValidationResult<WorklogType>(errors,
					reasons);
		}

		/** CHECK FIELDS **/

		// name
		if (StringUtils.isEmpty(_name)) {
			errors.addError("name", i18nBean.getText("myaatm.errors.field.required",
					"name"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.BAD_NAME);
		}

		// description
		if (StringUtils.isEmpty(_description)) {
			errors.addError("description", i18nBean.getText(
					"myaatm.errors.field.required", "description"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.BAD_NAME);
		}

		// color
		if (StringUtils.isEmpty(_color)) {
			errors.addError("color", i18nBean.getText("myaatm.errors.field.required",
					"color"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.BAD_NAME);
		} else if (!_color.startsWith("#") || _color.length() != 7
				|| !ValidationUtils.isHexa(_color.substring(1), "000000", "FFFFFF")) {
			errors.addError("color", i18nBean.getText(
					"myaatm.errors.invalid.color.format", "color"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.BAD_NAME);
		}

		// icon url
		if (StringUtils.isEmpty(_iconUrl)) {
			errors.addError("iconUrl", i18nBean.getText(
					"myaatm.errors.field.required", "iconUrl"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.BAD_NAME);
		} else if (!ValidationUtils.isValidURL(_iconUrl)) {
			errors.addError("iconUrl", i18nBean.getText(
					"myaatm.errors.invalid.url.format", "iconUrl"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.BAD_NAME);
		}

		// sequence
		if (_sequence != null && _sequence < 0) {
			errors.addError("sequence",
					i18nBean.getText("myaatm.errors.positive.integer.only", "sequence"));
			reasons.add(AbstractWorklogTypeValidationResult.Reason.MISSING_FIELD);
		}

		// linked role
		if (_linkedRole != null) {
			ProjectRole projectRole = projectRoleManager
					.getProjectRole(_linkedRole);
			if (projectRole == null) {
				errors.addError(
						"linkedRole",
						i18nBean.getText("myaatm.errors.unknown.projectrole",
								"linkedRole"));
				reasons.add(AbstractWorklogTypeValidationResult.Reason.MISSING_FIELD);
			}
		}

		// name unicity
		if (!errors.hasAnyErrors()) {
			Collection<? extends WorklogType> worklogTypes = worklogTypeService
					.getWorklogTypes();
			for (WorklogType worklogType : worklogTypes) {
				// In create mode the && stops before _id.intValue(), so a null id is never
				// unboxed. In update mode the entry with the same id is skipped, so a type may
				// keep its own name. Names are compared ignoring case, so "Dev" clashes with an
				// existing "dev".
				boolean isUpdatedEntry = !doCreate
						&& (worklogType.getId() == _id.intValue());
				if ((doCreate || !isUpdatedEntry)
						&& _name.equalsIgnoreCase(worklogType.getName())) {
					errors.addError(
							"name",
							i18nBean.getText("myaatm.errors.worklogType.already.exists"));
					reasons.add(AbstractWorklogTypeValidationResult.Reason.DUPLICATE_NAME);
				}
			}
		}

		if (errors.hasAnyErrors()) {
			return new WorklogTypeValidationResult<WorklogType>(errors, reasons);
		} else {
			// A passing result passes _sequence through, but neither result-based create nor
			// update reads it: create appends at the end and update keeps the stored sequence.
			return new WorklogTypeValidationResult<WorklogType>(errors, _id,
					_name, _description, _iconUrl, _color, _linkedRole,
					_sequence);
		}
	}

    /**
     * The new type goes at the end, one past what getMaxSequenceNo returns; for example, with
     * sequences 1 to 4 it gets 5. Any exception becomes an error message in the returned result
     * instead of being thrown, and that result holds no type.
     */
    @Override
    public WorklogTypeResult<WorklogType> createWorklogType(WorklogTypeValidationResult<WorklogType> _worklogTypeValidationResult) {
        ErrorCollection errors = new SimpleErrorCollection();
        WorklogType worklogType = null;
        WorklogTypeValidationResult<WorklogType> vr = _worklogTypeValidationResult;
        try {
            Long sequence = new Long(this.getMaxSequenceNo() + 1);
            worklogType = worklogTypeService.createWorklogType(vr.getName(), vr.getDescription(), vr.getIconUrl(),
                    vr.getColor(), vr.getLinkedRole(), sequence);

        } catch(Exception e) {
            errors.addErrorMessage(e.getMessage());
            return new WorklogTypeResult<>(errors);
        } finally {
            // This runs on success and on failure alike, so the next read is served from the store
            // and not from a stale cache.
            this.clearCaches();
        }
        return new WorklogTypeResult<>(errors, worklogType);
    }

    @Override
    public WorklogTypeResult<WorklogType> updateWorklogType(WorklogTypeValidationResult<WorklogType> _worklogTypeValidationResult) {
        ErrorCollection errors = new SimpleErrorCollection();
        WorklogType worklogType = null;
        WorklogTypeValidationResult<WorklogType> vr = _worklogTypeValidationResult;
        try {
            // This path keeps the type's current sequence, so its position does not change.
            WorklogType existing = this.getWorklogType(vr.getId());
            // If the id no longer resolves to a type, the sequence falls back to the end of the
            // list, as in create.
            Long sequence = existing != null ? existing.getSequence() : new Long(this.getMaxSequenceNo() + 1);
            worklogType = worklogTypeService.updateWorklogType(vr.getId(), vr.getName(), vr.getDescription(), vr.getIconUrl(),
                    vr.getColor(), vr.getLinkedRole(), sequence);

        } catch(Exception e) {
            errors.addErrorMessage(e.getMessage());
            return new WorklogTypeResult<>(errors);
        } finally {
            this.clearCaches();
        }
        return new WorklogTypeResult<>(errors, worklogType);
    }

    /**
     * The method is synchronized on this manager, so two calls through it cannot both pass the
     * name check and both compute the same next sequence. Name, icon URL and colour must not be
     * blank, but description may be. A name clash throws IllegalStateException, and any store
     * failure is wrapped in DataAccessException.
     */
    @Override
    public synchronized WorklogType createWorklogType(String _name, String _description, String _iconUrl,
            String _color, Long _linkedRole) {
        Assertions.notBlank("name", _name);
        Assertions.notBlank("iconUrl", _iconUrl);
        Assertions.notBlank("color", _color);

        Collection<? extends WorklogType> worklogTypes = worklogTypeService.getWorklogTypes();
        for (WorklogType worklogType : worklogTypes) {
            // Only the input is trimmed before comparing, ignoring case; for example " Dev "
            // clashes with an existing "dev".
            if (_name.trim().equalsIgnoreCase(worklogType.getName())) {
                throw new IllegalStateException(
                        "A WorklogType with the name '" + _name + "' already exists.");
            }
        }

        try {
            Long sequence = new Long(this.getMaxSequenceNo() + 1);
            WorklogType worklogType = worklogTypeService.createWorklogType(_name, _description, _iconUrl,
                    _color, _linkedRole, sequence);
            return worklogType;
        } catch (Exception ex) {
            throw new DataAccessException("Failed to create a WorklogType with name '" + _name + "'", ex);
        }
    }

    /**
     * Same rules as the create overload, except that the name is not trimmed and any other type
     * with the same name, in any case, blocks the rename. The type keeps its current sequence, and
     * caches are cleared only after the store update succeeds.
     */
    @Override
    public void updateWorklogType(WorklogType _worklogType, String _name, String _description,
            String _iconUrl, String _color, Long _linkedRole) {
        Assertions.notNull("worklogType", _worklogType);
        Assertions.notBlank("name", _name);
        Assertions.notBlank("iconUrl", _iconUrl);
        Assertions.notBlank("color", _color);

        Collection<? extends WorklogType> worklogTypes = worklogTypeService.getWorklogTypes();
        for (WorklogType worklogType : worklogTypes) {
            if (_name.equalsIgnoreCase(worklogType.getName())
                    && worklogType.getId() != _worklogType.getId()) {
                throw new IllegalStateException("Cannot rename WorklogType. A WorklogType "
                        + "with the name '" + _name + "' exists already.");
            }
        }

        try {
            worklogTypeService.updateWorklogType(_worklogType.getId(), _name, _description, _iconUrl,
                    _color, _linkedRole, _worklogType.getSequence());
            this.clearCaches();
        } catch (Exception e) {
            throw new DataAccessException("Failed to update WorklogType '" + _worklogType.getName() + "'", e);
        }

    }

    @Override
    public List<WorklogType> getWorklogTypes() {
        // Lists.newArrayList makes a new list, so the reorder methods can rearrange it without
        // changing the collection the service handed back.
        return Lists.newArrayList(worklogTypeService.getWorklogTypes());
    }

    /**
     * Hook for the base class: it reassigns one worklog to the given type by id, and any failure
     * is wrapped in GenericConstantException so the caller sees a single exception type.
     */
    @Override
    protected void updateObjectWithConstant(ExtendedWorklog _worklog, WorklogType _worklogType)
            throws GenericConstantException {
        try {
            minyaaWorklogService.updateWorklogType(_worklog.getId(), _worklogType.getId());
        } catch (Exception e) {
            throw new GenericConstantException(e);
        }
    }

    /**
     * Deletes the type through the service, then clears caches so the removed type drops out of
     * later reads.
     */
    @Override
    protected void removeConstant(WorklogType _constant) throws GenericConstantException {
        try {
            worklogTypeService.deleteWorklogType(_constant);
            this.clearCaches();
        } catch (GenericConstantException e) {
            throw new GenericConstantException(e);
        }

    }

    /**
     * Unlike the two-argument form, no replacement type is involved; only the type itself is
     * deleted through removeConstant. An unknown id throws IllegalArgumentException, and store
     * failures become DataAccessException.
     */
    @Override
    public void removeWorklogType(Integer id) {
        Assertions.notNull("id", id);

        WorklogType worklogType = this.getWorklogType(id);
        if (worklogType == null) {
            throw new IllegalArgumentException("A WorklogType with id '" + id + "' does not exist.");
        }

        try {
            this.removeConstant(worklogType);
        } catch (Exception ex) {
            throw new DataAccessException("Failed to remove WorklogType '" + id + "'", ex);
        }
    }

    /**
     * Both ids must resolve to existing types before anything is changed; the pair is then handed
     * to the inherited two-argument removeConstant.
     */
    @Override
    public void removeWorklogType(Integer id, Integer newWorklogTypeId) {
        Assertions.notNull("id", id);
        Assertions.notNull("newWorklogTypeId", newWorklogTypeId);

        WorklogType worklogType = this.getWorklogType(id);
        if (worklogType == null) {
            throw new IllegalArgumentException("A WorklogType with id '" + id + "' does not exist.");
        }

        WorklogType newWorklogType = this.getWorklogType(newWorklogTypeId);
        if (newWorklogType == null) {
            throw new IllegalArgumentException(
                    "A WorklogType with id '" + newWorklogTypeId + "' does not exist.");
        }

        try {
            this.removeConstant(worklogType, newWorklogType);
        } catch (Exception ex) {
            throw new DataAccessException("Failed to remove WorklogType '" + id + "'", ex);
        }
    }

    /**
     * A null id is rejected by Assertions; callers in this class treat a null return as "no such
     * type".
     */
    @Override
    public WorklogType getWorklogType(Integer _id) {
        Assertions.notNull("id", _id);
        return worklogTypeService.getWorklogType(_id);
    }

    /**
     * Each id is resolved in turn. If any id is missing, the whole result is an error result with
     * no types and one message per missing id; for example, [1, 99] with 99 unknown returns only
     * an error. A null or empty id list gives a success result with an empty list.
     */
    @Override
    public WorklogTypesResult<WorklogType> getWorklogTypes(List<Integer> _worklogTypeIds) {
        final Set<AbstractWorklogTypeValidationResult.Reason> reasons = EnumSet
                .noneOf(AbstractWorklogTypeValidationResult.Reason.class);
        final SimpleErrorCollection errors = new SimpleErrorCollection();
        final List<WorklogType> worklogTypes = new ArrayList<WorklogType>();
        WorklogTypesResult<WorklogType> result;

        if (_worklogTypeIds != null && !_worklogTypeIds.isEmpty()) {
            for(Integer worklogTypeId : _worklogTypeIds) {
                WorklogType worklogType = getWorklogType(worklogTypeId);
                if (worklogType == null) {
                    errors.addErrorMessage(getI18nBean().getText("myaatm.errors.worklogType.not.exist.with.id", worklogTypeId));
                    reasons.add(AbstractWorklogTypeValidationResult.Reason.UNKNOWN_WORKOGTYPE);
                } else {
                    worklogTypes.add(worklogType);
                }
            }
        }

        if (errors.hasAnyErrors()) {
            result = new WorklogTypesResult<>(errors);
        } else {
            result = new WorklogTypesResult<>(errors, worklogTypes);
        }

        return result;
    }

    @Override
    public WorklogType getWorklogTypeByName(String _name) {
        Assertions.notNull("_name", _name);
        return worklogTypeService.getWorklogTypeByName(_name);
    }

    /**
     * Base-class lookup hook that routes to the name lookup above, so a null name fails the same
     * assertion.
     */
    @Override
    public WorklogType getConstantByName(String _name) {
        return this.getWorklogTypeByName(_name);
    }

    /**
     * A null id clears the stored default, while a non-null id must belong to an existing type
     * before it is stored as a string under the property key.
     */
    @Override
    public void setDefaultWorklogType(Integer _id) {
        if (_id != null && getWorklogType(_id) == null) {
            throw new IllegalArgumentException("A WorklogType with id '" + _id + "' does not exist.");
        }
        applicationProperties.setString("jira.constant.default.worklogtype", _id != null ? _id.toString() : null);
    }

    @Override
    public void clearDefaultWorklogType() {
        applicationProperties.setString("jira.constant.default.worklogtype", null);
    }

    /**
     * Returns null when no default is stored. When the stored id matches no type, a warning is
     * logged and null is returned.
     */
    @Override
    public WorklogType getDefaultWorklogType() {
        String defaultId = applicationProperties.getString("jira.constant.default.worklogtype");
        if (StringUtils.isNotEmpty(defaultId)) {
            Integer worklogTypeId = Integer.valueOf(defaultId);
            WorklogType WorklogType = this.getWorklogType(worklogTypeId);
            if (WorklogType == null) {
                log.warn("Default WorklogType with id '" + worklogTypeId + "' does not exist.");
            }
            return WorklogType;
        }
        return null;
    }

    /**
     * The preference is read from the user's property set under "jira.meta.defaultWorklogType". A
     * missing property gives null, and a value that Integer.valueOf rejects is logged and also
     * gives null.
     */
    private Integer getUserDefaultWorklogTypeId(ApplicationUser _user) {
        Integer userDefaultWorklogTypeId = null;
        String userDefaultWorklogType = userPropertyManager.getPropertySet(_user).getString("jira.meta.defaultWorklogType");
        if (userDefaultWorklogType != null) {
            try {
                userDefaultWorklogTypeId = Integer.valueOf(userDefaultWorklogType);
            } catch (Exception e) {
                log.error(getI18nBean().getText("myaatm.error.invalid.user.default.worklogType", _user.getKey()));
            }
        }
        return userDefaultWorklogTypeId;
    }

    /**
     * Resolution order: first the user's preferred type if its id still matches an existing type;
     * then the first type, in service order, whose linked role contains the user in this project;
     * then the global default. An empty type list returns null before any of these steps.
     */
    @Override
    public WorklogType getDefaultWorklogType(ApplicationUser _user, Project _project) {
        WorklogType defaultWorklogType = null;
        boolean isUserInRole = false;
        Collection<? extends WorklogType> worklogTypes = worklogTypeService.getWorklogTypes();
        if (worklogTypes.isEmpty()) return null;

        Integer userDefaultWorklogTypeId = getUserDefaultWorklogTypeId(_user);
        if (userDefaultWorklogTypeId != null) {
            for (WorklogType WorklogType : worklogTypes) {
                if (userDefaultWorklogTypeId.equals(WorklogType.getId())) {
                    defaultWorklogType = WorklogType;
                }
            }
        }

        if (defaultWorklogType == null) {
            // Types without a linked role never set isUserInRole, and the first true value breaks
            // out of the loop, so only a role match can select a type here.
            for (WorklogType worklogType : worklogTypes) {
                Long roleId = worklogType.getLinkedRole();
                if (roleId != null) {
                    ProjectRole projectRole = projectRoleManager.getProjectRole(roleId);
                    isUserInRole = projectRoleManager.isUserInProjectRole(_user, projectRole, _project);
                }
                if (isUserInRole) {
                    defaultWorklogType = worklogType;
                    break;
                }
            }
        }

        if (defaultWorklogType == null) {
            defaultWorklogType = this.getDefaultWorklogType();
        }

        return defaultWorklogType;
    }

    /**
     * Moving a type after itself does nothing. Otherwise the full list is reordered in memory and
     * every position is renumbered and stored.
     */
    @Override
    public void moveWorklogTypeAfter(WorklogType _worklogType, WorklogType _afterWorklogType) {

        if (_worklogType.getId() == _afterWorklogType.getId()) {
            return;
        } else {
            List<WorklogType> worklogTypes = this.getWorklogTypes();
            CollectionReorderer.moveToPositionAfter(worklogTypes, _worklogType, _afterWorklogType);
            storeReorderedWorklogTypes(worklogTypes);
        }

    }

    /**
     * Puts the type first in a fresh copy of the list, then renumbers and stores all types.
     */
    @Override
    public void moveToStartWorklogTypeSequence(WorklogType _worklogType) {
        List<WorklogType> worklogTypes = this.getWorklogTypes();
        CollectionReorderer.moveToStart(worklogTypes, _worklogType);
        storeReorderedWorklogTypes(worklogTypes);
    }

    /**
     * Puts the type last in a fresh copy of the list, then renumbers and stores all types.
     */
    @Override
    public void moveToEndWorklogTypeSequence(WorklogType _worklogType) {
        List<WorklogType> worklogTypes = this.getWorklogTypes();
        CollectionReorderer.moveToEnd(worklogTypes, _worklogType);
        storeReorderedWorklogTypes(worklogTypes);
    }

    /**
     * Shifts the type one position, as CollectionReorderer.increasePosition defines it, then
     * renumbers and stores all types.
     */
    @Override
    public void increaseWorklogTypeSequence(WorklogType _worklogType) {
        List<WorklogType> worklogTypes = this.getWorklogTypes();
        CollectionReorderer.increasePosition(worklogTypes, _worklogType);
        storeReorderedWorklogTypes(worklogTypes);
    }

    /**
     * Shifts the type one position, as CollectionReorderer.decreasePosition defines it, then
     * renumbers and stores all types.
     */
    @Override
    public void decreaseWorklogTypeSequence(WorklogType _worklogType) {
        List<WorklogType> worklogTypes = this.getWorklogTypes();
        CollectionReorderer.decreasePosition(worklogTypes, _worklogType);
        storeReorderedWorklogTypes(worklogTypes);
    }

    /**
     * The id must resolve to a type, otherwise IllegalArgumentException is thrown; the move itself
     * is the inherited moveUp.
     */
    @Override
    public void moveWorklogTypeUp(Integer _id) {
        final WorklogType WorklogType = this.getWorklogType(_id);
        if (WorklogType == null) {
            throw new IllegalArgumentException("A WorklogType with id '" + _id + "' does not exist.");
        }
        this.moveUp(WorklogType);
    }

    /**
     * The id must resolve to a type, otherwise IllegalArgumentException is thrown; the move itself
     * is the inherited moveDown.
     */
    @Override
    public void moveWorklogTypeDown(Integer _id) {
        final WorklogType WorklogType = this.getWorklogType(_id);
        if (WorklogType == null) {
            throw new IllegalArgumentException("A WorklogType with id '" + _id + "' does not exist.");
        }
        this.moveDown(WorklogType);
    }

    /**
     * Renumbers sequences from list position: for example, [C(3), A(1), B(2)] becomes C=1, A=2,
     * B=3. Only entries whose number changed get setSequence, but the whole list is passed to the
     * store. A store failure is printed and not thrown, and caches are cleared in every case.
     */
    public void storeReorderedWorklogTypes(List<WorklogType> _worklogTypes) {
        for (int i = 0; i < _worklogTypes.size(); i++) {
            WorklogType worklogType = _worklogTypes.get(i);
            // Sequences start at 1, not 0, so a list of n types always ends up numbered 1 to n.
            int expectedSequenceNumber = i+1;
            if (expectedSequenceNumber != worklogType.getSequence().longValue()) {
                worklogType.setSequence(new Long(expectedSequenceNumber));
            }
        }
        try {
            worklogTypeService.storeWorklogTypes(_worklogTypes);
        } catch (GenericConstantException e) {
            e.printStackTrace();
        } finally {
            this.clearCaches();
        }
    }

    /**
     * Base-class hook that supplies the current ordered list of types.
     */
    protected List<WorklogType> getValues() {
        return this.getWorklogTypes();
    }

    /**
     * If the global default property holds this type's id, it is cleared so the default no longer
     * refers to the type. An empty or non-integer property value is left as it is.
     */
    @Override
    protected void postProcess(WorklogType _worklogType) {
        String defaultId = applicationProperties.getString("jira.constant.default.worklogtype");
        if (ValidationUtils.isInteger(defaultId)) {
            int worklogTypeId = Integer.parseInt(defaultId);
            if (_worklogType.getId() == worklogTypeId) {
                applicationProperties.setString("jira.constant.default.worklogtype", null);
            }
        }

    }

    @Override
    public void clearCaches() {
        worklogTypeService.clearCaches();
    }

    /**
     * Same content as getWorklogTypes, exposed through the base-class hook.
     */
    @Override
    protected List<WorklogType> getAllValues() {
        return Lists.newArrayList(worklogTypeService.getWorklogTypes());
    }

    /**
     * Built on first use and then reused, so every call to getProjectRoles returns the same
     * placeholder object.
     */
    private ProjectRole emptyProjectRole = null;

    /**
     * The placeholder role is named "None" with a null id and an empty description; its null id
     * matches the null linked role that validation accepts.
     */
    private ProjectRole getEmptyProjectRole() {
        if (emptyProjectRole == null) {
            emptyProjectRole = new ProjectRole() {
                @Override
                public String getName() {
                    return "None";
                }

                @Override
                public Long getId() {
                    return null;
                }

                @Override
                public String getDescription() {
                    return "";
                }
            };
        }
        return emptyProjectRole;
    }

    @Override
    public Collection<ProjectRole> getProjectRoles() {
        Collection<ProjectRole> projectRoles = new ArrayList<ProjectRole>();
        // The placeholder always comes first, so a "no role" choice appears ahead of the real
        // roles.
        projectRoles.add(getEmptyProjectRole()); // case with no role
        projectRoles.addAll(projectRoleManager.getProjectRoles());
        return projectRoles;
    }

    /**
     * Stores the list as given, without renumbering; a failure is printed and not thrown.
     */
    @Override
    protected void saveValues(List<WorklogType> _worklogTypes) {
        try {
            worklogTypeService.storeWorklogTypes(_worklogTypes);
        } catch (GenericConstantException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base-class hook that finds the worklogs still using a type, through getMatchingWorklogs.
     */
    @Override
    protected Collection<ExtendedWorklog> getMatchingObjects(WorklogType _constant) {
        return this.getMatchingWorklogs(_constant);
    }

    /**
     * Queries worklog actions whose "worklogtype" column equals the type id as a string (id 7 is
     * matched as "7"), then turns each row into an ExtendedWorklog. On an exception the worklogs
     * converted so far are returned, which may be none.
     */
    @Override
    public Collection<ExtendedWorklog> getMatchingWorklogs(WorklogType worklogType) {
        Collection<ExtendedWorklog> matchingWorklogs = new ArrayList<ExtendedWorklog>();
        Collection<GenericValue> matchingGvWorklogs = new ArrayList<GenericValue>();
        try {
            EntityExpr worklogTypeExpr = new EntityExpr("worklogtype", EntityOperator.EQUALS, String.valueOf(worklogType.getId()));
            matchingGvWorklogs = worklogHelper.getWorklogActions(null, null, Lists.newArrayList(worklogTypeExpr), null);
            for(GenericValue gvWorklog : matchingGvWorklogs) {
                matchingWorklogs.add(minyaaWorklogService.convertToExtendedWorklog(gvWorklog));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matchingWorklogs;
    }

    /**
     * Unwraps both types to their ids and uses the id-based bulk update.
     */
    @Override
    public void swapWorklogs(WorklogType _fromWorklogType, WorklogType _toWorklogType) {
        this.swapWorklogs(Integer.valueOf(_fromWorklogType.getId()), Integer.valueOf(_toWorklogType.getId()));
    }

    /**
     * One bulk update sets every WorklogExt row on the first id to the second id, both stored as
     * strings; for example 3 to 5 rewrites each row holding "3" to "5". Rows already on 5 are not
     * touched. Failures are printed and not thrown.
     */
    @Override
    public void swapWorklogs(Integer _fromWorklogTypeId, Integer _toWorklogTypeId) {
        try {
            Map<String, Object> updateValues = new HashMap<String, Object>();
            Map<String, Object> criteria = new HashMap<String, Object>();
            updateValues.put("worklogtype", String.valueOf(_toWorklogTypeId));
            criteria.put("worklogtype", String.valueOf(_fromWorklogTypeId));
            ofBizDelegator.bulkUpdateByAnd("WorklogExt", updateValues, criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scheme manager is asked first; only a null answer, not an empty list, falls through to
     * the workflow controller.
     */
    public List<Integer> getAllowedWorklogTypesIds(final Issue _issue) {
        List<Integer> allowedWorklogTypesIds = null;
        allowedWorklogTypesIds = worklogTypeSchemeManager.getWorklogTypeIdsFor(_issue);
        if (allowedWorklogTypesIds == null) {
            allowedWorklogTypesIds = workflowController.getAllowedWorklogTypesIds(_issue);
        }
        return allowedWorklogTypesIds;
    }

    @Override
    public List<Integer> getWorklogTypeIds(final Issue _issue) {
        List<Integer> allowedWorklogTypeIds = null;
        allowedWorklogTypeIds = getAllowedWorklogTypesIds(_issue);
        return allowedWorklogTypeIds;
    }

    /**
     * Prefix for application property keys: project key ABC is looked up as
     * "WORKLOG_TYPE_LIST.ABC", with "WORKLOG_TYPE_LIST.default" as the fallback.
     */
    public String WORKLOG_TYPE_LIST = "WORKLOG_TYPE_LIST.";
    /**
     * Keyed by project key and created on first access.
     */
    private Map<String, Collection<String>> worklogTypesIdsOrNameByProjects;

    private Map<String, Collection<String>> getWorklogTypesIdsOrNameByProject() {
        if (worklogTypesIdsOrNameByProjects == null) {
            worklogTypesIdsOrNameByProjects = new HashMap<String, Collection<String>>();
        }
        return worklogTypesIdsOrNameByProjects;
    }

    /**
     * For example, a property value of "3|Support" yields the set {"3", "Support"}; when neither
     * key has a value, an empty list is returned.
     */
    private Collection<String> getWorklogTypesIdsOrNameByProject(Project _project) {

        Collection<String> worklogTypesIdsOrName = getWorklogTypesIdsOrNameByProject().get(_project.getKey());
        if (worklogTypesIdsOrName == null) {
            // project specific list first, then the "default" list; values are separated by '|'
            String mappings = ComponentAccessor.getApplicationProperties().getDefaultBackedString(WORKLOG_TYPE_LIST + _project.getKey());
            if (mappings == null) {
                mappings = ComponentAccessor.getApplicationProperties().getDefaultBackedString(WORKLOG_TYPE_LIST + "default");
            }
            if (mappings != null) {
                worklogTypesIdsOrName = new HashSet<String>();
                worklogTypesIdsOrName.addAll(Arrays.asList(mappings.split("\\|")));
            } else {
                worklogTypesIdsOrName = Collections.emptyList();
            }
        }
        return worklogTypesIdsOrName;
    }

    /**
     * A null issue returns every type unfiltered. Otherwise two filters apply in turn: the
     * project's id-or-name list, then the ids from the scheme or workflow. A filter is skipped
     * when its list is null or empty.
     */
    @Override
    public List<WorklogType> getWorklogTypeObjects(Issue _issue) {
        List<? extends WorklogType> worklogTypeObjects = null;
        List<WorklogType> worklogTypes = (List<WorklogType>)worklogTypeService.getWorklogTypes();
        List<WorklogType> filteredWorklogTypes = null;

        if (_issue != null) {
            Collection<String> worklogTypesIdsOrNameByProject = getWorklogTypesIdsOrNameByProject(_issue.getProjectObject());

            if (worklogTypesIdsOrNameByProject != null && !worklogTypesIdsOrNameByProject.isEmpty()) {
                filteredWorklogTypes = new ArrayList<WorklogType>();
                for (WorklogType worklogType : worklogTypes) {
                    // A type is kept when either its id as a string or its exact name is in the
                    // set; the name match is case-sensitive, so "support" does not match
                    // "Support".
                    if (worklogTypesIdsOrNameByProject.contains(String.valueOf(worklogType.getId()))
                        || worklogTypesIdsOrNameByProject.contains(worklogType.getName())) {

                        filteredWorklogTypes.add(worklogType);
                    }
                }
                worklogTypes = filteredWorklogTypes;
            }

            // This second filter works on what the project filter left, so a type must pass both
            // filters to be returned.
            List<Integer> worklogTypeIdsByWorkflow = getAllowedWorklogTypesIds(_issue);
            if (worklogTypeIdsByWorkflow != null && !worklogTypeIdsByWorkflow.isEmpty()) {
                filteredWorklogTypes = new ArrayList<WorklogType>();
                for(WorklogType worklogType : worklogTypes) {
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
     * Returns the shared sentinel built around a null record.
     */
    @Override
    public WorklogType getNotDefinedWorklogType() {
        return NotDefinedWorklogType;
    }
}
