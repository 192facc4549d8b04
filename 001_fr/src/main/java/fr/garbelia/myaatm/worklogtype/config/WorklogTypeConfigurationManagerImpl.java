/*
 * Manages worklog type configuration schemes within the shared scheme framework, where each
 * configuration is linked to worklog type schemes and holds one entity per worklog type. Creating,
 * updating, finding and deleting are passed to the configuration service, and results come back
 * wrapped in SchemeResult or SchemesResult with an error collection. Only the lookups and the
 * existence check ever add errors to that collection. Linked worklog type schemes are found
 * through the worklog type scheme manager by their configuration id. Replacing a configuration's
 * worklog types deletes all of its entities first and then creates one entity per given type.
 */
package fr.garbelia.myaatm.worklogtype.config;

import com.atlassian.cache.CacheManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.association.NodeAssociationStoreForAO;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.jira.scheme.AbstractSchemeManager;
import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.jira.scheme.exception.EntityException;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.worklogtype.config.event.WorklogTypeConfigurationSchemeAddedToEvent;
import fr.garbelia.myaatm.worklogtype.config.event.WorklogTypeConfigurationSchemeCopiedEvent;
import fr.garbelia.myaatm.worklogtype.config.event.WorklogTypeConfigurationSchemeCreatedEvent;
import fr.garbelia.myaatm.worklogtype.config.event.WorklogTypeConfigurationSchemeRemovedFromEvent;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfigurationEntity;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.service.WorklogTypeConfigurationService;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Binds the generic scheme manager with WorklogTypeScheme as the associated object,
 * WorklogTypeConfiguration as the scheme and WorklogTypeConfigurationEntity as its entities.
 */
public class WorklogTypeConfigurationManagerImpl
        extends AbstractSchemeManager<WorklogTypeScheme, WorklogTypeConfiguration, WorklogTypeConfigurationEntity>
        implements WorklogTypeConfigurationManager
{

    /**
     * Not final and named after the interface rather than this class, so log output appears under
     * WorklogTypeConfigurationManager.
     */
    private Logger log = Logger.getLogger(WorklogTypeConfigurationManager.class);
    /**
     * Kept here as well as passed to the base class, because hasCreatePermission reads the
     * logged-in user from it.
     */
    private final JiraAuthenticationContext jiraAuthenticationContext;
    /**
     * Used only to query and resolve the worklog type schemes that point at a configuration.
     */
    private final WorklogTypeSchemeManager worklogTypeSchemeManager;
    /**
     * Every read and write of configurations and their entities goes through this service.
     */
    private final WorklogTypeConfigurationService worklogTypeConfigurationSchemeService;

    public WorklogTypeConfigurationManagerImpl(final I18nHelper.BeanFactory _i18n, final JiraAuthenticationContext _jiraAuthenticationContext, final ProjectManager _projectManager,
                                               final CacheManager _cacheManager, final EventPublisher _eventPublisher, final NodeAssociationStoreForAO _nodeAssociationStoreForAO,
                                               final WorklogTypeConfigurationService _worklogTypeConfigurationSchemeService, final WorklogTypeSchemeManager _worklogTypeSchemeManager, final PluginPermissionManager _pluginPermissionManager)
    {
        super(_i18n, _cacheManager, _eventPublisher, _jiraAuthenticationContext, _nodeAssociationStoreForAO, _pluginPermissionManager);
        this.jiraAuthenticationContext = _jiraAuthenticationContext;
        this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
        this.worklogTypeConfigurationSchemeService = _worklogTypeConfigurationSchemeService;

    }

    @Override
    public String getSchemeDesc()
    {
        // Returns the same literal as getSchemeEntityName, so changing one label does not change
        // the other.
        return "WorklogTypeConfigurationScheme";
    }

    @Override
    public WorklogTypeConfigurationService getSchemeService()
    {
        return worklogTypeConfigurationSchemeService;
    }

    @Override
    public String getSchemeEntityName()
    {
        return "WorklogTypeConfigurationScheme";
    }

    @Override
    public List<WorklogTypeScheme> getAssociatedObjects(final WorklogTypeConfiguration _scheme)
    {
        // Matches worklog type schemes whose WORKLOG_CONFIGURATION_ID column equals this
        // configuration's id. For example, configuration 7 yields every scheme stored with 7 in
        // that column. A null _scheme throws a NullPointerException here.
        Condition condition = Condition.Builder.and().and("WORKLOG_CONFIGURATION_ID", "=", _scheme.getId());
        List<WorklogTypeScheme> worklogTypeSchemes = worklogTypeSchemeManager.findSchemesFor(condition);
        return worklogTypeSchemes;
    }

    @Override
    public SchemeManager.SchemeResult<WorklogTypeConfiguration> createScheme(final SchemeManager.SchemeValidationResult _validationResult)
    {
        // Nothing ever adds to this collection, so the result reports no errors whatever the
        // service returns.
        ErrorCollection errors = new SimpleErrorCollection();

        WorklogTypeConfiguration createScheme = worklogTypeConfigurationSchemeService.createScheme(_validationResult.getName(), _validationResult.getDescription());

        return new SchemeManager.SchemeResult<>(errors, createScheme);
    }

    @Override
    public SchemeManager.SchemeResult<WorklogTypeConfiguration> updateScheme(final SchemeManager.SchemeValidationResult _validationResult)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // Changes only name and description; the configuration's worklog type entities are left as
        // they are, unlike the SchemeEntitiesValidationResult overload.
        WorklogTypeConfiguration updatedScheme = worklogTypeConfigurationSchemeService.updateScheme(_validationResult.getId(), _validationResult.getName(), _validationResult.getDescription());

        return new SchemeManager.SchemeResult<>(errors, updatedScheme);
    }

    @Override
    public WorklogTypeConfigurationManager.SchemeEntitiesValidationResult validateSchemeEntitiesParameters(final Long _id, final String _name, final String _description, final Collection<WorklogType> _worklogTypes)
    {
        I18nHelper i18nBean = getI18nBean();

        // Collect all errors
        SimpleErrorCollection errors = new SimpleErrorCollection();

        // Collect all reasons
        Set<WorklogTypeConfigurationManager.SchemeEntitiesReason> reasons = EnumSet.<WorklogTypeConfigurationManager.SchemeEntitiesReason>noneOf(WorklogTypeConfigurationManager.SchemeEntitiesReason.class);

        // The only check made is that the configuration exists; name, description and worklog
        // types are passed on without being validated.
        WorklogTypeConfiguration scheme = getSchemeObject(_id);
        if (scheme == null)
        {
            errors.addErrorMessage(i18nBean.getText("myaatm.errors.Scheme.not.exists"));
            // A missing configuration is reported with the MISSING_FIELD reason together with a
            // translated message, and no values are carried forward.
            reasons.add(WorklogTypeConfigurationManager.SchemeEntitiesReason.MISSING_FIELD);

            return new WorklogTypeConfigurationManager.SchemeEntitiesValidationResult(errors, reasons);
        }
        else
        {
            // This result carries the values that updateScheme(SchemeEntitiesValidationResult)
            // later reads back through its getters.
            return new WorklogTypeConfigurationManager.SchemeEntitiesValidationResult(errors, _id, _name, _description, _worklogTypes);
        }
    }

    @Override
    public SchemeManager.SchemeResult<WorklogTypeConfiguration> updateScheme(final WorklogTypeConfigurationManager.SchemeEntitiesValidationResult _validationResult)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // The entities of the returned scheme are then replaced, so the update must succeed before
        // the deletion runs.
        WorklogTypeConfiguration updatedScheme = worklogTypeConfigurationSchemeService.updateScheme(_validationResult.getId(), _validationResult.getName(), _validationResult.getDescription());

        // All existing entities are removed before any are recreated. An empty worklog type list
        // therefore leaves the configuration with no entities, and a repeated type is created
        // twice because the list is not deduplicated.
        worklogTypeConfigurationSchemeService.deleteSchemeEntities(updatedScheme);
        for (WorklogType worklogType : _validationResult.getWorklogTypes()) {
            worklogTypeConfigurationSchemeService.createSchemeEntity(updatedScheme, worklogType);
        }

        return new SchemeManager.SchemeResult<>(errors, updatedScheme);
    }

    @Override
    public WorklogTypeConfigurationEntity createSchemeEntity(final WorklogTypeConfiguration _scheme, final WorklogTypeConfigurationEntity _schemeEntity) throws EntityException
    {
        return worklogTypeConfigurationSchemeService.createSchemeEntity(_scheme, _schemeEntity);
    }

    /**
     * An extra overload beyond the interface contract that builds the entity straight from a
     * WorklogType.
     */
    public WorklogTypeConfigurationEntity createSchemeEntity(final WorklogTypeConfiguration _scheme, final WorklogType _worklogType) throws EntityException
    {
        return worklogTypeConfigurationSchemeService.createSchemeEntity(_scheme,_worklogType);
    }

    @Override
    public List<WorklogTypeConfiguration> findSchemesFor(Condition _condition)
    {
        List<WorklogTypeConfiguration> worklogTypeConfigurations = worklogTypeConfigurationSchemeService.findSchemesFor(_condition);
        return worklogTypeConfigurations;
    }

    @Override
    public WorklogTypeConfigurationEntity[] getSchemeEntities(final WorklogTypeConfiguration _scheme)
    {
        // Reads the entities held on the scheme object itself instead of querying the service
        // again.
        return _scheme.getEntities();
    }

    @Override
    public void deleteEntity(final WorklogTypeConfigurationEntity _worklogTypeConfigurationEntity) throws EntityException
    {
        // A null entity is turned into an EntityException instead of being ignored.
        if(_worklogTypeConfigurationEntity != null)
        {
            worklogTypeConfigurationSchemeService.deleteSchemeEntity(_worklogTypeConfigurationEntity);
        }
        else
        {
            String errorMsg = "The worklogTypeConfigurationEntity is null ! Nothing to delete !";
            throw new EntityException(errorMsg);
        }
    }


    @Override
    public void deleteEntity(final Long _schemeEntityId) throws EntityException
    {

        // An unknown id is expected to give null here; the nested deleteEntity then throws.
        WorklogTypeConfigurationEntity worklogTypeConfigurationEntity = worklogTypeConfigurationSchemeService.findEntityById(_schemeEntityId);

        try
        {
            deleteEntity(worklogTypeConfigurationEntity);
        }
        catch (EntityException ee)
        {
            // Any EntityException from the nested call is logged as a warning and rethrown with
            // the id in the message. For example, an id of 42 gives "The
            // worklogTypeConfigurationEntity with 42 does not exist ! Nothing to delete !".
            String errorMsg = "The worklogTypeConfigurationEntity with " + _schemeEntityId + " does not exist ! Nothing to delete !";
            log.warn(errorMsg);
            throw new EntityException(errorMsg);
        }
    }


    @Override
    public SchemeManager.SchemesResult<WorklogTypeConfiguration> getWorklogTypeConfigurationSchemes(SchemeModel _schemeModel)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // Filtering by the scheme model is handled by the inherited getSchemeObjects.
        List<WorklogTypeConfiguration> schemes = getSchemeObjects(_schemeModel);

        // Only a null list counts as a failure; an empty list is returned as a valid result with
        // no errors.
        if (schemes == null)
        {
            errors.addErrorMessage(getI18nBean().getText("myaatm.errors.no.WorklogTypeConfigurationScheme.for.current.filter"));
            return new SchemeManager.SchemesResult<>(errors);
        }
        else
        {
            return new SchemeManager.SchemesResult<>(errors, schemes);
        }
    }

    @Override
    public SchemeManager.SchemesResult<WorklogTypeConfiguration> getWorklogTypeConfigurationSchemes()
    {
        ErrorCollection errors = new SimpleErrorCollection();

        // Unfiltered variant that returns every stored configuration, with the same rule that only
        // a null list is an error.
        List<WorklogTypeConfiguration> schemes = worklogTypeConfigurationSchemeService.findAll();

        if (schemes == null)
        {
            errors.addErrorMessage(getI18nBean().getText("myaatm.errors.no.WorklogTypeConfigurationScheme.for.current.filter"));
            return new SchemeManager.SchemesResult<>(errors);
        }
        else
        {
            return new SchemeManager.SchemesResult<>(errors, schemes);
        }
    }

    @Override
    public SchemeManager.SchemeResult<WorklogTypeConfiguration> getWorklogTypeConfigurationScheme(Long _id)
    {
        ErrorCollection errors = new SimpleErrorCollection();

        WorklogTypeConfiguration scheme = worklogTypeConfigurationSchemeService.findById(_id);

        if (scheme == null)
        {
            // The same "no scheme for current filter" message is used when the lookup is by id.
            errors.addErrorMessage(getI18nBean().getText("myaatm.errors.no.WorklogTypeConfigurationScheme.for.current.filter"));
            return new SchemeManager.SchemeResult<>(errors);
        }
        else
        {
            return new SchemeManager.SchemeResult<>(errors, scheme);
        }
    }

    public WorklogTypeConfigurationEntity getWorklogTypeConfigurationSchemeEntity(final WorklogTypeConfiguration _scheme)
    {
        return null;
    }

    @Override
    protected WorklogTypeConfigurationSchemeCreatedEvent createSchemeCreatedEvent(final WorklogTypeConfiguration _scheme)
    {
        // Wraps the newly created configuration in its creation event.
        return new WorklogTypeConfigurationSchemeCreatedEvent(_scheme);
    }

    @Override
    protected WorklogTypeConfigurationSchemeAddedToEvent createSchemeAddedToEvent(final WorklogTypeConfiguration _scheme, final WorklogTypeScheme _worklogTypeScheme)
    {
        // The event records both the configuration and the worklog type scheme it was attached to.
        return new WorklogTypeConfigurationSchemeAddedToEvent(_scheme, _worklogTypeScheme);
    }

    @Override
    protected WorklogTypeConfigurationSchemeRemovedFromEvent createSchemeRemovedFromAssociationEvent(final WorklogTypeConfiguration _scheme, final WorklogTypeScheme _worklogTypeScheme)
    {
        // Mirrors the added-to event for a removed association, carrying the same pair of objects.
        return new WorklogTypeConfigurationSchemeRemovedFromEvent(_scheme, _worklogTypeScheme);
    }

    @Override
    protected WorklogTypeConfigurationSchemeCopiedEvent createSchemeCopiedEvent(final WorklogTypeConfiguration _oldScheme, final WorklogTypeConfiguration _newScheme)
    {
        // The copy event keeps both the source and the new configuration so that listeners can
        // relate them.
        return new WorklogTypeConfigurationSchemeCopiedEvent(_oldScheme, _newScheme);
    }

    @Override
    protected boolean hasCreatePermission()
    {
        // Only administrators, as reported by the inherited pluginPermissionManager, may create
        // configurations.
        final ApplicationUser loggedInUser = UserCompatibilityHelper.getLoggedInApplicationUser(jiraAuthenticationContext);
        return pluginPermissionManager.isAdministrator(loggedInUser);
    }

    @Override
    protected void sortAssociatedObjectsOnName(List<WorklogTypeScheme> _associatedObjects)
    {
        // Sorts the given list in place, so the caller's list is reordered and must be modifiable.
        Collections.sort(_associatedObjects, WorklogTypeScheme.NAME_COMPARATOR);
    }

    @Override
    protected WorklogTypeScheme getAssociatedObjectFromId(Long _id)
    {
        WorklogTypeScheme worklogTypeScheme = null;

        // An invalid lookup result gives null rather than an exception, so callers of this method
        // must check for null.
        SchemeManager.SchemeResult<WorklogTypeScheme> schemeResult = worklogTypeSchemeManager.getWorklogTypeScheme(_id);
        if (schemeResult.isValid())
        {
            worklogTypeScheme = schemeResult.getScheme();
        }

        return worklogTypeScheme;
    }
}
