/*
 * Provides shared scheme management over an associated object T, which is cast to WithId for its
 * id, a scheme S and its entities SE. Scheme reads and writes go through the subclass's
 * SchemeService, object-to-scheme links go through Jira's NodeAssociationStore, and the AO
 * association store supplies the scheme lists per object. A per-class cache maps an object id to
 * its scheme list; it is filled on demand by loadAssociationSchemeCache and fully cleared after a
 * scheme is created, associated, unassociated or deleted. The public create, copy, add and remove
 * operations publish events built by subclass factory methods, while the NoEvent variants do the
 * same work without publishing.
 */
package fr.garbelia.jira.scheme;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.association.NodeAssocationType;
import com.atlassian.jira.association.NodeAssociationStore;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.entity.WithId;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.association.NodeAssociationStoreForAO;
import fr.garbelia.jira.association.NodeAssociationStoreForAOImpl;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.jira.scheme.ao.SchemeEntity;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.jira.scheme.ao.service.SchemeService;
import fr.garbelia.jira.scheme.event.AbstractSchemeAddedToEvent;
import fr.garbelia.jira.scheme.event.AbstractSchemeCopiedEvent;
import fr.garbelia.jira.scheme.event.AbstractSchemeEvent;
import fr.garbelia.jira.scheme.event.AbstractSchemeRemovedFromAssociationEvent;
import fr.garbelia.jira.scheme.exception.EntityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract Scheme Manager, implements the simple Scheme Manager interface.
 * <p>
 * {@inheritDoc}
 */
public abstract class AbstractSchemeManager<T, S extends fr.garbelia.jira.scheme.ao.Scheme<SE>, SE extends SchemeEntity<S>>
    implements SchemeManager<T, S, SE>, NodeAssociationStoreForAOImpl.SinkManager<S>
{
    /**
     * The Cache which holds zero-or-one schemes for Associated Objects.
     */
    private final Cache<Long, List<S>> associationSchemeCache;
    /**
     * The eventPublisher publishes events related to schemes.
     */
    protected final EventPublisher eventPublisher;

    /**
     * Not injected; getNodeAssociationStore fetches it on first use.
     */
    private NodeAssociationStore nodeAssociationStore;
    /**
     * The i18n service.
     */
    protected final I18nHelper.BeanFactory i18n;
    /**
     * The JIRA authentication context.
     */
    protected final JiraAuthenticationContext jiraAuthenticationContext;
    /**
     * The Association store for working with schemes in AO.
     */
    private final NodeAssociationStoreForAO nodeAssociationStoreForAO;
    /**
     * The pluginPermissionManager for creating schemes.
     */
    protected final PluginPermissionManager pluginPermissionManager;

    /**
     * Built on first call of getNodeAssocationType and reused afterwards.
     */
    NodeAssocationType nodeAssocationType;

    /**
     * Sole Constructor.
     *
     * @param _i18n                       The i18n service.
     * @param _cacheManager               The cache Manager.
     * @param _eventPublisher             An event publisher.
     * @param _jiraAuthenticationContext  The JIRA Authentication Context.
     * @param _nodeAssociationStoreForAO  The Association store for working with
     *                                    schemes.
     * @param _pluginPermissionManager    The class for checking global permissions in the app.
     */
    public AbstractSchemeManager(I18nHelper.BeanFactory
            _i18n,
            CacheManager _cacheManager,
            EventPublisher _eventPublisher,
            JiraAuthenticationContext _jiraAuthenticationContext,
            NodeAssociationStoreForAO _nodeAssociationStoreForAO,
            PluginPermissionManager _pluginPermissionManager)
    {
        eventPublisher = _eventPublisher;
        i18n = _i18n;
        jiraAuthenticationContext = _jiraAuthenticationContext;
        nodeAssociationStoreForAO = _nodeAssociationStoreForAO;
		pluginPermissionManager = _pluginPermissionManager;
        // Because the cache name includes the concrete class name, each subclass gets its own
        // cache. A miss calls loadAssociationSchemeCache with the object id, and an entry left
        // unread for 30 minutes expires.
        associationSchemeCache =
                _cacheManager.getCache(getClass().getName() + ".associationSchemeCache",
                        projectId -> loadAssociationSchemeCache(projectId),
                        new CacheSettingsBuilder().expireAfterAccess(30, TimeUnit.MINUTES).build());
    }

    /**
     * Fetches the store from ComponentAccessor on the first call, then returns the kept instance.
     */
    private NodeAssociationStore getNodeAssociationStore()
    {
        if (nodeAssociationStore == null)
        {
            nodeAssociationStore = ComponentAccessor.getComponentOfType(NodeAssociationStore.class);
        }
        return nodeAssociationStore;
    }

    /**
     * Resolves messages in the logged-in user's locale; the validation messages use it.
     */
    protected I18nHelper getI18nBean()
    {
        return i18n.getInstance(jiraAuthenticationContext.getLoggedInUser());
    }

    public abstract SchemeService<S, SE> getSchemeService();
    /**
     * A broad description of the Scheme encoded by this Scheme Manager for
     * displays to users; the word 'Scheme' often needs to be appended to this
     * description in UI for use as a title, subsequent to the name of the
     * specific scheme.
     *
     * @return A description of this scheme.
     */
    public abstract String getSchemeDesc();

    @Override
    public S getSchemeObject(Long _schemeId) throws DataAccessException
    {
    	S scheme =  getSchemeService().findById(_schemeId);
        return scheme;
    }

    @Override
    public SchemeResult<S> getSchemeObjectById(final Long _schemeId) throws DataAccessException
    {
        // The error collection is never filled here, so both branches carry an empty one. A
        // missing scheme gives a result without a scheme instead of null.
        final ErrorCollection errors = new SimpleErrorCollection();
        final S scheme = getSchemeService().findById(_schemeId);
        final SchemeResult<S> result;
        if (scheme != null)
        {
            result = new SchemeResult<>(errors, scheme);
        }
        else
        {
            result = new SchemeResult<>(errors);
        }
        return result;
    }

    /**
     * Implements SinkManager, letting the association store turn a sink id back into a scheme.
     */
    @Override
    public S getSink(Long _schemeId)
    {
        return getSchemeObject(_schemeId);
    }

    /**
     * Ids with no stored scheme are dropped, so the list can be shorter than the set; an empty set
     * gives an empty list.
     */
    @Override
    public List<S> getSinks(Set<Long> _schemeIds)
    {
        List<S> sinks = new ArrayList<S>();
        for(Long schemeId : _schemeIds)
        {
            S scheme = getSchemeService().findById(schemeId);
            if (scheme != null)
            {
                sinks.add(scheme);
            }
        }
        return sinks;
    }

    public List<S> getSchemeObjects(SchemeModel _schemeModel)
    {
        // Both NAME and DESCRIPTION must equal the model's values, so the result can hold any
        // number of schemes, including none.
        Condition condition = Condition.Builder.and()
                .and("NAME", "=", _schemeModel.getName())
                .and("DESCRIPTION", "=", _schemeModel.getDescription());

        List<S> schemes = getSchemeService().find(condition);
        return schemes;
    }

    /**
     * Provides a list of all schemes provided by this Scheme Manager.
     *
     * @return A List of all Scheme objects encoded by this Scheme Manager.
     * @throws DataAccessException If there is a problem accessing the Scheme data.
     */
    @Override
    public List<S> getSchemeObjects() throws DataAccessException
    {
    	List<S> schemes = getSchemeService().findAll();
        return schemes;
    }

    @Override
    public S getSchemeObject(String _schemeName) throws DataAccessException
    {
    	S scheme = getSchemeService().findByName(_schemeName);
        return scheme;
    }

    /**
     * The id comes from casting the object to WithId, so any other T fails with
     * ClassCastException. On a cache miss the list is loaded from the association store.
     */
    public List<S> getSchemes(T _associatedObject)
    {
        if (_associatedObject == null)
        {
            throw new IllegalArgumentException("Cannot get schemes for null AssociatedObject");
        }
        Long id = ((WithId) _associatedObject).getId();
        return associationSchemeCache.get(id);
    }

    /**
     * Expects at most one scheme per object: none gives null, exactly one gives that scheme, and
     * two or more throw IllegalStateException naming the object's id.
     */
    @Override
    public S getSchemeFor(T _associationObject)
    {
        List<S> schemes = getSchemes(_associationObject);
        if (schemes.isEmpty())
        {
            return null;
        }
        else if (schemes.size() > 1)
        {
            throw new IllegalStateException("Too many "
                    + getSchemeEntityName() + " schemes found for Project " + ((WithId) _associationObject).getId());
        }
        else
        {
            return schemes.iterator().next();
        }
    }

    @Override
    public SchemeIdentity getSchemeIdentityFor(T _associatedObject)
    {
        // Null when the object has no scheme; otherwise a copy holding only the id, name and
        // description.
        SchemeIdentity schemeIdentity = null;
        S scheme = getSchemeFor(_associatedObject);
        if (scheme != null)
        {
            schemeIdentity = new SchemeIdentity(scheme.getId(), scheme.getName(),
                    scheme.getDescription());
        }
        return schemeIdentity;
    }

    /**
     * Precondition: the object must have exactly one scheme, since getSchemeFor returns null when
     * there is none and getId is then called on that result.
     */
    @Override
    public Long getSchemeIdFor(T _associationObject)
    {
        S   scheme;

        scheme = getSchemeFor(_associationObject);
        return scheme.getId();
    }

    @Override
    public boolean schemeExists(String _schemeName)
    {
    	return (getSchemeObject(_schemeName) != null);
    }

    /**
     * An existing name throws EntityException before anything changes. Otherwise every cached
     * association list is cleared and the service creates the scheme; no event is published here.
     */
    protected S createSchemeNoEvent(String _schemeName, String _schemeDescription)
            throws EntityException
    {
        if (!schemeExists(_schemeName))
        {
            flushProjectSchemes();
            S newScheme;

            newScheme = getSchemeService().createScheme(_schemeName, _schemeDescription);
            return newScheme;
        }
        else
        {
            throw new EntityException("Could not create " + getSchemeDesc()
                    + " Scheme with name:" + _schemeName + " " + "as it already exists.");
        }
    }

    /**
     * Publishes the created event only for a non-null result; a duplicate name throws before any
     * publish.
     */
    @Override
	public S createScheme(String _schemeName,
			String _schemeDescription) throws EntityException
			{
		S createdScheme = createSchemeNoEvent(_schemeName, _schemeDescription);
		if (createdScheme != null)
		{
			eventPublisher.publish(createSchemeCreatedEvent(createdScheme));
		}
		return createdScheme;
	}

    /**
     * Create event which indicates that a Scheme was created.
     *
     * @param _schemeObject The created Scheme.
     * @return An event which indicates that a Scheme was created.
     */
    protected abstract AbstractSchemeEvent<S> createSchemeCreatedEvent(S _schemeObject);


	/**
	 * After this, the next getSchemes call for any object reloads its list from the association
	 * store.
	 */
	protected void flushProjectSchemes()
	{
		associationSchemeCache.removeAll();

	}

	protected void flushProjectScheme(S _scheme)
	{
		flushProjectScheme(_scheme.getId());
	}

	/**
	 * Evicts only the objects currently linked to this scheme id, as read from the node
	 * association store; other cached entries stay.
	 */
	protected void flushProjectScheme(Long _schemeId)
	{
		List<Long> associatedObjectIds = getNodeAssociationStore().getSourceIdsFromSink(
				getNodeAssocationType(), _schemeId);

		if (!associatedObjectIds.isEmpty())
		{
			for (Long associatedObjectId : associatedObjectIds)
			{
				associationSchemeCache.remove(associatedObjectId);
			}
		}

	}

    public abstract List<S> findSchemesFor(Condition _condition);

    public abstract SE[] getSchemeEntities(S _scheme);

    /**
     * With _doCopy the new name comes from getNameForCopy, so it is always unused. Without it the
     * original name is kept, and because that name normally exists already, creation throws. An
     * EntityException from creating the scheme or from copying any entity is rethrown wrapped in
     * DataAccessException. Entities are copied in order through createSchemeEntity, and only the
     * new scheme is returned.
     */
    public S createSchemeAndEntitiesNoEvent(S _scheme, boolean _doCopy) throws DataAccessException
    {
        if (_scheme == null)
        {
            throw new IllegalArgumentException();
        }
        S newScheme;
        try
        {
            String schemeName = _scheme.getName();
            if (_doCopy)
            {
                schemeName = getNameForCopy(schemeName, null);
            }
            newScheme = createSchemeNoEvent(schemeName, _scheme.getDescription());
        }
        catch (EntityException e)
        {
            throw new DataAccessException(e);
        }
        //noinspection unchecked
        SE[] schemeEntities = getSchemeEntities(_scheme);
        List<SE> newSchemeEntities = Lists.newArrayListWithCapacity(schemeEntities.length);
        for (SE schemeEntity : schemeEntities)
        {
            try
            {
                newSchemeEntities.add(createSchemeEntity(newScheme, schemeEntity));
            }
            catch (EntityException e)
            {
                throw new DataAccessException(e);
            }

        }
        S createdScheme = newScheme;
        return createdScheme;
    }

    @Override
    public S createSchemeAndEntities(S _scheme, boolean _doCopy) throws DataAccessException
    {
        // Publishes a single created event once all entities are copied.
        S createdScheme = createSchemeAndEntitiesNoEvent(_scheme, _doCopy);
        if (createdScheme != null)
        {
            eventPublisher.publish(createSchemeCreatedEvent(createdScheme));
        }
        return createdScheme;
    }
    /**
     * Performs no work for any scheme.
     */
    @Override
    public void updateScheme(S _scheme)
    {
    	//nothing to do
    }

    @Override
    public void deleteScheme(Long _schemeId) throws EntityException
    {
        // Null or 0 ids return at once, so the scheme stored under id 0, which getDefaultScheme
        // returns, is never deleted here.
        if ((_schemeId == null) || (_schemeId == 0L) )
        {
            return;
        }
        S scheme = getSchemeService().findById(_schemeId);
        // Order: the scheme's associations are removed first, then each entity, then the scheme
        // itself. Finally the whole cache is cleared, so no object keeps a cached link to the
        // deleted scheme.
        nodeAssociationStoreForAO.removeAssociationsFromSink(_schemeId, getSchemeEntityName());

        SE[] schemeEntities = scheme.getEntities();

        for (SE schemeEntity : schemeEntities)
        {
        	deleteEntity(schemeEntity);
        }
        
        getSchemeService().deleteScheme(scheme);
        
        this.flushProjectSchemes();
    }

    public NodeAssocationType getNodeAssocationType()
    {
        // The type names the association "AO_ProjectScheme", with "Project" as the source entity
        // and getSchemeEntityName() as the sink entity; the same strings are passed in
        // loadAssociationSchemeCache.
        if (nodeAssocationType == null)
        {
            nodeAssocationType = new NodeAssocationType("AO_ProjectScheme", "Project",
                    getSchemeEntityName());
        }
        return nodeAssocationType;
    }

    /**
     * Both arguments must be non-null. The link is created only when the object's cached list does
     * not already contain the scheme (compared with equals), so repeated calls do not add
     * duplicates. The cache is cleared and the added event is published in both cases.
     */
    @Override
    public void addSchemeTo(T _associatedObject, S _scheme)
    {
        if (_associatedObject == null)
        {
            throw new IllegalArgumentException("The project passed can not be null.");
        }
        if (_scheme == null)
        {
            throw new IllegalArgumentException("The scheme passed can not be null.");
        }


        List<S> schemes = getSchemes(_associatedObject);
        if (!schemes.contains(_scheme))
        {
            getNodeAssociationStore().createAssociation(getNodeAssocationType(), ((WithId) _associatedObject).getId(),_scheme.getId());
        }

        flushProjectSchemes();
        eventPublisher.publish(createSchemeAddedToEvent(_scheme, _associatedObject));
    }

    protected abstract AbstractSchemeAddedToEvent<T, S> createSchemeAddedToEvent(S _scheme, T _associatedObject);

    /**
     * For each scheme in the object's cached list, removes that link and publishes one removed
     * event; the cache is cleared once, after the loop. An object with no schemes publishes
     * nothing.
     */
    @Override
    public void removeSchemesFrom(T _associatedObject)
    {
        List<S> schemes = getSchemes(_associatedObject);
        for (S scheme : schemes)
        {
            getNodeAssociationStore().removeAssociation(getNodeAssocationType(), ((WithId) _associatedObject).getId(), scheme.getId());
            eventPublisher.publish(createSchemeRemovedFromAssociationEvent(scheme, _associatedObject));
        }

        flushProjectSchemes();
    }

    @Nonnull
    protected abstract AbstractSchemeRemovedFromAssociationEvent<T, S> createSchemeRemovedFromAssociationEvent(S _scheme, T _associatedObject);

    /**
     * Reads the object ids linked to the scheme directly from the node association store, without
     * the cache. It maps each id through getAssociatedObjectFromId and sorts the list with the
     * subclass's name ordering. A null scheme or scheme id throws IllegalArgumentException.
     */
    @Override
    public List<T> getAssociatedObjects(S _scheme)
    {
        if (_scheme != null && _scheme.getId() != null)
        {
            List<Long> associatedObjectIds = getNodeAssociationStore().getSourceIdsFromSink(
                    getNodeAssocationType(), _scheme.getId());

            List<T> associatedObjects = Lists.newArrayListWithCapacity(associatedObjectIds.size());

            for (Long associatedObjectId : associatedObjectIds)
            {
                // We do not expect null AssociatedObjects as the DB should reflect the associations
                // in the DB. There should not be stale data.
                associatedObjects.add(getAssociatedObjectFromId(associatedObjectId));
            }
            sortAssociatedObjectsOnName(associatedObjects);
            return associatedObjects;
        }
        else
        {
            throw new IllegalArgumentException("The scheme and the schemes id can not be null");
        }
    }

    /**
     * Sorts an assoicatedObject list by name.
     *
     * @param _associatedObjects The associated objects.
     */
    protected abstract void sortAssociatedObjectsOnName(List<T> _associatedObjects);

    /**
     * Gets an AssociatedObject from an ID.
     *
     * @param _associatedObjectId the Associated Object's ID
     * @return an associated object for the given ID
     */
    protected abstract T getAssociatedObjectFromId(Long _associatedObjectId);

    @Override
    public S getDefaultScheme()
    {
    	// The default scheme is the one stored under id 0; if none exists the result is null.
    	S defaultScheme = getSchemeService().findById(0L);
        return defaultScheme;
    }

    /**
     * Links the default scheme only when it exists and is not already in the object's list. The
     * cache is cleared even when nothing was linked.
     */
    @Override
    public void addDefaultSchemeTo(T _associatedObject)
    {
        S scheme = getDefaultScheme();
        if (scheme != null)
        {
            List<S> schemes = getSchemes(_associatedObject);
            if (!schemes.contains(scheme))
            {
            	getNodeAssociationStore().createAssociation(getNodeAssocationType(), ((WithId) _associatedObject).getId(),scheme.getId());
            }
        }
        this.flushProjectSchemes();
    }

    /**
     * A successful copy publishes two events: the created event from createSchemeAndEntities, then
     * the copied event here.
     */
    @Override
    public S copyScheme(S _oldScheme)
    {
        S copiedScheme = createSchemeAndEntities(_oldScheme, true);
        if (copiedScheme == null)
        {
            return null;
        }
        else
        {
            eventPublisher.publish(createSchemeCopiedEvent(_oldScheme, copiedScheme));
            return copiedScheme;
        }

    }
    /**
     * Creates an event which indicates that a scheme was copied.
     *
     * @param _oldScheme the Scheme from which the other was copied.
     * @param _newScheme the resulting Scheme.
     * @return an event which indicates that a scheme was copied.
     */
    @Nonnull
    protected abstract AbstractSchemeCopiedEvent createSchemeCopiedEvent(
            @Nonnull S _oldScheme, @Nonnull S _newScheme);

    /**
     * Starts from the "common.words.copyof" text filled with the original name, abbreviated to
     * abbreviateTo characters when given. While that name exists, it tries "common.words.copyxof"
     * with a counter that starts at 2. For example, if the first two candidates are taken, the
     * third attempt uses 3. When abbreviateTo is given it must be at least 4, as
     * StringUtils.abbreviate requires. The text uses the current user's i18n helper from
     * ComponentAccessor, not the injected factory.
     */
    public String getNameForCopy(String originalName, Integer abbreviateTo)
    {
        final I18nHelper i18n = ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();

        // Abbreviate the copy name if a length is passed in.
        String name = i18n.getText("common.words.copyof", originalName);

        if (abbreviateTo != null)
        {
            name = StringUtils.abbreviate(name, abbreviateTo);
        }

        int j = 2;

        while (schemeExists(name))
        {
            name = ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText("common.words.copyxof", String.valueOf(j++), originalName);
            if (abbreviateTo != null)
            {
                name = StringUtils.abbreviate(name, abbreviateTo);
            }
        }

        return name;
    }

    /**
     * The cache loader asks the AO association store for the sinks of the "Project" source with
     * this id, passing this manager, which implements SinkManager. The result is cast unchecked to
     * List<S>.
     */
    @Nonnull
    private List<S> loadAssociationSchemeCache(@Nonnull Long projectId)
    {
        List<S> cachedSchems = (List<S>) nodeAssociationStoreForAO
                .getSinksFromSource(fr.garbelia.jira.scheme.ao.Scheme.class, this, "Project", projectId, getSchemeEntityName(),"AO_ProjectScheme");
        return cachedSchems;
    }

    /**
     * Only users the plugin permission manager treats as administrators pass.
     */
    protected boolean hasCreatePermission()
    {
        ApplicationUser loggedInUser = UserCompatibilityHelper.getLoggedInApplicationUser(jiraAuthenticationContext);
        return pluginPermissionManager.isAdministrator(loggedInUser);
 
    }

    /**
     * A null _id means create; otherwise it is an update of that id. Without permission the method
     * returns at once with FORBIDDEN. An empty name or description each add a field error, both
     * tagged BAD_NAME. Only when neither is empty does it compare the name, ignoring case, with
     * every scheme, skipping the one being updated. For example, renaming scheme 5 to "Default"
     * passes when only scheme 5 is named "default", but fails when scheme 7 is.
     */
    @Override
    public SchemeValidationResult validateSchemeParameters(Long _id, String _name,
            String _description) 
    {
        I18nHelper i18nBean = getI18nBean();
        boolean doCreate = _id==null;
        SimpleErrorCollection errors = new SimpleErrorCollection();
        Set<SchemeReason> reasons = EnumSet.noneOf(SchemeReason.class);

        if (!hasCreatePermission())
        {
            // not only scheme can be updated or created so this error message must be generic
            errors.addErrorMessage(i18nBean.getText("myaatm.errors.not.authorized"));
            reasons.add(SchemeReason.FORBIDDEN);
            return new SchemeValidationResult(errors, reasons );
        }

        if(StringUtils.isEmpty(_name))
        {
            errors.addError("name", i18nBean.getText("myaatm.errors.field.required", "name"));
            reasons.add(SchemeReason.BAD_NAME);
        }
        if(StringUtils.isEmpty(_description))
        {
            errors.addError("description", i18nBean.getText("myaatm.errors.field.required", "description"));
            reasons.add(SchemeReason.BAD_NAME);
        }
        if (!errors.hasAnyErrors())
        {
            // now we have to check that this scheme doesn't already exist
            Collection<S> schemes = getSchemeObjects();
            for (S scheme : schemes)
            {
                boolean isUpdatedEntry = !doCreate && _id.equals(scheme.getId());
                if((doCreate || !isUpdatedEntry) && _name.equalsIgnoreCase(scheme.getName())){
                    errors.addError("name", i18nBean.getText("myaatm.errors.Scheme.already.exists"));
                    reasons.add(SchemeReason.DUPLICATE_NAME);
                }
            }
        }
        // do we really use reasons ?
        return new SchemeValidationResult(errors, _id, _name, _description);
    }
}
