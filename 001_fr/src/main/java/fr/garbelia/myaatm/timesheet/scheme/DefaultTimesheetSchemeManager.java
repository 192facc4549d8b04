/*
 * Stores timesheet schemes and their entity rows through the shared scheme manager base, supplying
 * the table names, association type and timesheet-specific events. Each scheme holds entity rows
 * with an itemType and an itemId; a timesheetConfig row uses its itemId to point at a property
 * set, managed by TimesheetConfig, that stores period, start date and aggregation criteria. Entity
 * lists read per scheme and item type are kept in an LRU cache, which is emptied entirely whenever
 * createSchemeEntityNoEvent writes a row. The default scheme and missing config rows are created
 * on demand with default settings. Several inherited lookups that do not fit timesheets throw
 * instead of answering.
 */
package fr.garbelia.myaatm.timesheet.scheme;

import com.atlassian.cache.CacheManager;
import com.atlassian.core.ofbiz.util.EntityUtils;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.InitializingComponent;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.scheme.AbstractSchemeAddedToProjectEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeCopiedEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeRemovedFromProjectEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeUpdatedEvent;
import com.atlassian.jira.extension.Startable;
import com.atlassian.jira.permission.PermissionContextFactory;
import com.atlassian.jira.permission.PermissionTypeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.scheme.SchemeFactory;
import com.google.common.collect.Lists;
import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeAddedToProjectEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeCopiedEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeCreatedEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeDeletedEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeEntityAddedEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeEntityDeletedEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeRemovedToProjectEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeUpdatedEvent;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.collections.map.LRUMap;
import org.ofbiz.core.entity.EntityUtil;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class DefaultTimesheetSchemeManager extends AbstractInitializingSchemeManager
        implements TimesheetSchemeManager, Startable, InitializingComponent {

    private static final Logger log = Logger.getLogger(DefaultTimesheetSchemeManager.class);

    /**
     * Caches the scheme entity lists, keyed by scheme id and item type.
     */
    private Map cache = Collections.synchronizedMap(new LRUMap(1000));

    /**
     * The permission type manager is looked up through a static helper because arguments to
     * super(...) cannot use instance members. Any exception from afterInstantiation is printed and
     * swallowed, so construction always completes.
     */
    public DefaultTimesheetSchemeManager(ProjectManager projectManager,
                                         PermissionContextFactory permissionContextFactory,
                                         SchemeFactory schemeFactory, EventPublisher _eventPublisher,
                                         CacheManager _cacheManager) {
        super(projectManager, getPermissionTypeManager(), permissionContextFactory, schemeFactory,
                _eventPublisher, _cacheManager);
        try {
            afterInstantiation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PermissionTypeManager getPermissionTypeManager() {
        return ComponentAccessor.getComponent(PermissionTypeManager.class);
    }

    @Override
    public void afterInstantiation() throws Exception {
        // Only delegates to the parent, whose hook is empty, so no setup runs here.
        super.afterInstantiation();
    }


    /**
     * Startable hook with no work at startup.
     */
    public void start() throws Exception {
    }

    @Override
    public String getSchemeEntityName() {
        return "TimesheetScheme";
    }

    /**
     * Names the table that createSchemeEntityNoEvent writes to. getSchemeEntities reads the same
     * table through the relation "Child" plus this name.
     */
    @Override
    public String getEntityName() {
        return "TimesheetEntity";
    }

    @Override
    public String getAssociationType() {
        return "ProjectScheme";
    }

    /**
     * Spliced into the fallback name and description of a newly built default scheme object.
     */
    @Override
    public String getSchemeDesc() {
        return "Timesheet";
    }

    /**
     * Builds the column map for a new entity row: the owning scheme's id plus the entity's
     * itemType and itemId, with no entity id. Passing a SchemeEntity that is not a
     * TimesheetSchemeEntity throws ClassCastException.
     */
    @Override
    public Map getSchemeEntityFields(GenericValue _scheme, SchemeEntity _schemeEntity) {
        TimesheetSchemeEntity schemeEntity = (TimesheetSchemeEntity) _schemeEntity;
        Map fields = EasyMap.build(
                "scheme", _scheme.getLong("id"),
                "itemType", schemeEntity.getItemType(),
                "itemId", schemeEntity.getItemId());
        return fields;
    }

    /**
     * Converts one row through makeSchemeEntity, keeping its id, itemType, itemId and scheme
     * columns.
     */
    @Override
    public TimesheetSchemeEntity toTimesheetSchemeEntityObject(GenericValue _gvSchemeEntities) {
        return (TimesheetSchemeEntity) makeSchemeEntity(_gvSchemeEntities);
    }

    @Override
    public List toTimesheetSchemeEntityObjects(List _schemeEntities) {
        // Converts each GenericValue in input order. An empty input gives an empty list, and a
        // non-GenericValue element throws ClassCastException.
        List schemeEntities = new ArrayList();
        for (Iterator iterator = _schemeEntities.iterator(); iterator.hasNext(); ) {
            GenericValue gv = (GenericValue) iterator.next();
            final TimesheetSchemeEntity timesheetSchemeEntity =
                    toTimesheetSchemeEntityObject(gv);
            schemeEntities.add(timesheetSchemeEntity);
        }
        return schemeEntities;
    }

    /**
     * The row is written first and the added event is published only after the insert returns, so
     * a failing insert throws before any event goes out.
     */
    @Override
    public GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity schemeEntity) throws GenericEntityException {
        GenericValue result;
        result = createSchemeEntityNoEvent(scheme, schemeEntity);
        eventPublisher.publish(new TimesheetSchemeEntityAddedEvent(scheme.getLong("id"), schemeEntity));
        return result;
    }
    /**
     * Creates the scheme entity without publishing an event.
     *
     * @param _scheme
     * @param _schemeEntity
     * @return
     * @throws GenericEntityException
     */
    public GenericValue createSchemeEntityNoEvent(GenericValue _scheme, SchemeEntity _schemeEntity) throws GenericEntityException {
        // The cast rejects non-timesheet entities before anything is written.
        TimesheetSchemeEntity schemeEntity = (TimesheetSchemeEntity) _schemeEntity;

        // Clearing in finally means even a failed insert drops the cached lists of every scheme,
        // so the next read reloads them from the database.
        try {
            return EntityUtils.createValue(getEntityName(), getSchemeEntityFields(_scheme, _schemeEntity));
        } finally {
            clearCache();
        }
    }

    /**
     * Reads the source row's property set by its itemId and builds a new property set holding the
     * same period, start date and aggregation criteria. It then attaches a new entity pointing at
     * that set to the target scheme and publishes the added event. The copy always has itemType
     * timesheetConfig, whatever the source row's type was.
     */
    @Override
    public GenericValue copySchemeEntity(GenericValue _scheme, GenericValue _entity)
            throws GenericEntityException {
        Long itemId = _entity.getLong("itemId");

        PropertySet ps = TimesheetConfig.getConfig(itemId);
        // The no-argument constructor creates a fresh property set, so the three setters write
        // into the new set and leave the source untouched.
        TimesheetConfig timesheetConfig = new TimesheetConfig();
        timesheetConfig.setPeriod(ps.getString("period"));
        timesheetConfig.setStartDate(ps.getString("startDate"));
        timesheetConfig.setAggregationCriteria(ps.getString("aggregationCriteria"));
        SchemeEntity timesheetSchemeEntity =
                timesheetConfig.getTimesheetSchemeEntity();

        return createSchemeEntity(_scheme, timesheetSchemeEntity);
    }

    @Override
    public String getDefaultDescriptionKey() {
        return DEFAULT_DESCRIPTION_KEY;
    }

    @Override
    public String getDefaultNameKey() {
        return DEFAULT_NAME_KEY;
    }


    /**
     * EntityUtil.getOnly reduces the project's associated schemes to a single value, so at most
     * one timesheet scheme per project is expected.
     */
    @Override
    public GenericValue getTimesheetScheme(GenericValue _project) throws GenericEntityException {
        return EntityUtil.getOnly(getSchemes(_project));
    }

    @Override
    public GenericValue getDefaultTimesheetScheme() throws GenericEntityException {
        GenericValue gvScheme = getDefaultScheme(); // if null, then create a new one
        // Only a missing default is created here. It gets one timesheetConfig entity whose
        // property set holds +1W, BOW and RS,PR,IS. An existing default is returned as is, even if
        // it has no config entity.
        if (gvScheme == null) {
            gvScheme = createDefaultScheme();
            TimesheetConfig timesheetConfig = new TimesheetConfig();
            timesheetConfig.setPeriod(DEFAULT_PERIOD);
            timesheetConfig.setStartDate(DEFAULT_START_DATE);
            timesheetConfig.setAggregationCriteria(DEFAULT_AGGREGATION_CRITERIA);
            SchemeEntity timesheetSchemeEntity =
                    timesheetConfig.getTimesheetSchemeEntity();

            createSchemeEntity(gvScheme, timesheetSchemeEntity);
        }
        return gvScheme;
    }

    @Override
    public Scheme getDefaultTimesheetSchemeObject() throws GenericEntityException {
        // Object-model counterpart of getDefaultTimesheetScheme. It creates the default config's
        // property set, wraps its entity in a Scheme with a null id, and lets
        // createSchemeAndEntities store both. The Scheme returned is the one that call gives back.
        Scheme scheme = getDefaultSchemeObject();
        if (scheme == null) {
            TimesheetConfig timesheetConfig = new TimesheetConfig();
            timesheetConfig.setPeriod(DEFAULT_PERIOD);
            timesheetConfig.setStartDate(DEFAULT_START_DATE);
            timesheetConfig.setAggregationCriteria(DEFAULT_AGGREGATION_CRITERIA);
            SchemeEntity timesheetSchemeEntity =
                    timesheetConfig.getTimesheetSchemeEntity();

            // Because getSchemeDesc returns Timesheet, the fallback texts read "Default Timesheet
            // Scheme" and "This is the default Timesheet Scheme. Any new projects...".
            String schemeName = getI18nTextWithDefaultNullCheck(getDefaultNameKey(),
                    "Default " + getSchemeDesc() + " Scheme");
            String schemeDescription = getI18nTextWithDefaultNullCheck(getDefaultDescriptionKey(),
                    "This is the default " + getSchemeDesc()
                            + " Scheme. Any new projects that are created will be assigned this scheme");

            scheme = new Scheme(null, schemeName, schemeDescription,
                    Lists.<SchemeEntity>newArrayList(timesheetSchemeEntity));

            scheme = createSchemeAndEntities(scheme);
        }
        return scheme;
    }

    /**
     * Falls back to the default when the key is null or when the lookup hands back the key text
     * itself, which is treated as a missing translation. For example, an untranslated
     * admin.schemes.timesheet.default.name yields the English fallback.
     */
    private String getI18nTextWithDefaultNullCheck(String key, String defaultResult) {
        if (key == null) return defaultResult;
        String result = getApplicationI18n().getText(key);
        if (result.equals(key))
            return defaultResult;
        else
            return result;
    }

    /**
     * @return the timesheet configuration of the default scheme
     * @throws TimesheetException
     */
    public TimesheetConfig getDefaultTimesheetConfig() throws TimesheetException {
        // Resolves the default scheme, creating it if needed, then its config entity, which
        // getTimesheetConfigSchemeEntity also creates if absent. Database failures are printed and
        // rethrown wrapped in TimesheetException.
        TimesheetConfig timesheetConfig = null;
        try {
            GenericValue timesheetScheme = getDefaultTimesheetScheme();
            timesheetConfig = getTimesheetConfig(timesheetScheme);
            return timesheetConfig;
        } catch (GenericEntityException e) {
            e.printStackTrace();
            TimesheetException te = new TimesheetException("DefaultTimesheetConfig fails due to ...", e);
            throw te;
        }
    }

    @Override
    public TimesheetConfig getTimesheetConfig(GenericValue _scheme)
            throws GenericEntityException {
        // Looks up, or creates, the scheme's timesheetConfig entity and then wraps it.
        return getTimesheetConfig(getTimesheetConfigSchemeEntity(_scheme));
    }

    public TimesheetConfig getTimesheetConfig(TimesheetSchemeEntity _timesheetSchemeEntity)
            throws GenericEntityException {
        // Builds a new wrapper on every call. Its property set is only loaded, from the entity's
        // itemId, when a getter or setter first needs it.
        TimesheetConfig timesheetConfig = null;
        if (timesheetConfig == null) {
            timesheetConfig = new TimesheetConfig(_timesheetSchemeEntity);
        }
        return timesheetConfig;
    }


    @Override
    public TimesheetSchemeEntity getTimesheetConfigSchemeEntity(GenericValue _scheme) throws GenericEntityException {
        TimesheetSchemeEntity timesheetSchemeEntity;

        // Takes the first timesheetConfig row and ignores any further ones. With none, it creates
        // a fresh property set and entity and stores them on the scheme. The entity returned in
        // that case is the in-memory object, so it carries no row id. Because the insert clears
        // the cache, the next call reads the new row.
        List list = getTimesheetSchemeEntities(_scheme, "timesheetConfig");
        if (list.isEmpty()) {
            TimesheetConfig timesheetConfig = new TimesheetConfig();
            timesheetSchemeEntity =
                    timesheetConfig.getTimesheetSchemeEntity();
            createSchemeEntity(_scheme, timesheetSchemeEntity);
        } else {
            GenericValue gvSchemeEntity = (GenericValue) list.get(0);
            timesheetSchemeEntity = toTimesheetSchemeEntityObject(gvSchemeEntity);
        }

        return timesheetSchemeEntity;
    }

    @Override
    public List getTimesheetTemplatesSchemeEntities(GenericValue _scheme)
            throws GenericEntityException {
        // Returns every timesheetTemplates entity of the scheme as objects; a scheme without
        // templates gives an empty list.
        List schemeEntities = getTimesheetSchemeEntities(_scheme, "timesheetTemplates");
        return toTimesheetSchemeEntityObjects(schemeEntities);
    }

    protected List getSchemeEntities(GenericValue _scheme, Map _params) throws GenericEntityException {
        // Reads rows through the relation "Child" plus the entity name, that is
        // ChildTimesheetEntity, filtered by the given column values. A null params map is passed
        // through unchanged. A null result becomes an empty list so callers need no null check.
        List result = _scheme.getRelatedByAnd("Child" + getEntityName(), _params);
        if (result == null)
            result = Collections.EMPTY_LIST;
        return result;
    }

    @Override
    public List getTimesheetSchemeEntities(GenericValue scheme, String _itemType)
            throws GenericEntityException {
        // The cache key joins scheme id and item type: scheme 10000 with timesheetConfig gives
        // "10000-timesheetConfig", and a null type gives "10000-null" for the unfiltered list. The
        // cache is a synchronized LRU map of at most 1000 lists, so past that the least recently
        // used key is evicted. The same list instance is returned to every caller until the cache
        // is cleared, so callers must not modify it.
        String cacheKey = createCacheKey(scheme, _itemType);
        List result = (List) cache.get(cacheKey);
        if (result == null) {
            if (_itemType == null)
                result = getSchemeEntities(scheme, null);
            else
                result = getSchemeEntities(scheme, EasyMap.build("itemType", _itemType));

            if (result == null) result = Collections.EMPTY_LIST;
            if (log.isDebugEnabled()) log.debug("Caching " + result.size() + " entities for cache key: " + cacheKey);
            cache.put(cacheKey, result);
        }
        return result;
    }

    private String createCacheKey(GenericValue scheme, String _itemType) {
        return scheme.getLong("id") + "-" + _itemType;
    }

    /**
     * Clear the cache of scheme entity lists
     */
    private void clearCache() {
        // Drops the cached lists of every scheme, not only the one that changed.
        if (log.isDebugEnabled()) {
            log.debug("Clearing workflow scheme entity cache, had " + cache.size() + " entries");
        }
        cache.clear();
    }

    /**
     * Get all the TimesheetSchemeEntity GenericValues associated with a Scheme
     *
     * @param _scheme The Scheme for which to return the scheme entities
     * @return A List of GenericValues representing the timesheet scheme entities
     * @throws GenericEntityException if the request to the database fails
     */
    public List getEntities(GenericValue _scheme) throws GenericEntityException {
        // A null item type means no filter. All entity rows of the scheme are returned and cached
        // under "<id>-null".
        return getTimesheetSchemeEntities(_scheme, null);
    }

    /**
     * Not supported, use getTimesheetSchemeEntities instead.
     */
    public List getEntities(GenericValue scheme, Long entityTypeId) throws GenericEntityException {
        throw new IllegalArgumentException("Use getTimesheetSchemeEntities ...");
    }

    /**
     * Not supported, use getTimesheetSchemeEntities instead.
     */
    public List getEntities(GenericValue _scheme, String entityTypeId) throws GenericEntityException {
        // The lookup still runs before the exception, filling the cache for this scheme and type.
        getTimesheetSchemeEntities(_scheme, entityTypeId);

        throw new IllegalArgumentException("Use getTimesheetSchemeEntities ...");
    }

    /**
     * The remaining typed variants also throw IllegalArgumentException whatever the arguments;
     * getTimesheetSchemeEntities is the supported lookup.
     */
    public List getEntities(GenericValue scheme, Long entityTypeId, String parameter) throws GenericEntityException {
        throw new IllegalArgumentException("Use getTimesheetSchemeEntities ...");
    }

    public List getEntities(GenericValue scheme, String type, Long entityTypeId) throws GenericEntityException {
        throw new IllegalArgumentException("Use getTimesheetSchemeEntities ...");
    }

    /**
     * Not supported for timesheet schemes.
     */
    public boolean hasSchemeAuthority(Long entityType, GenericValue entity) {
        throw new UnsupportedOperationException("SchemeAuthority(Long, GenericValue ) has no sense for Timesheet Scheme");
    }

    @Override
    public boolean hasSchemeAuthority(Long entityType, GenericValue entity, User user, boolean issueCreation) {
        throw new UnsupportedOperationException("SchemeAuthority(Long, GenericValue, User) has no sense for Timesheet Scheme");
    }

    /**
     * These factory overrides supply timesheet-specific event objects for the association, copy,
     * creation, entity deletion, removal and update of schemes.
     */
    @Nonnull
    @Override
    protected AbstractSchemeAddedToProjectEvent createSchemeAddedToProjectEvent(Scheme scheme, Project project) {
        return new TimesheetSchemeAddedToProjectEvent(scheme, project);
    }

    @Nonnull
    @Override
    protected AbstractSchemeCopiedEvent createSchemeCopiedEvent(@Nonnull Scheme fromScheme, @Nonnull Scheme toScheme) {
        return new TimesheetSchemeCopiedEvent(fromScheme, toScheme);
    }

    @Override
    public void deleteScheme(Long id) throws GenericEntityException {
        // The scheme is loaded before deletion so its name is still available for the event. The
        // event is published only if the base deletion returns without throwing.
        final Scheme scheme = getSchemeObject(id);
        super.deleteScheme(id);
        eventPublisher.publish(new TimesheetSchemeDeletedEvent(id, scheme.getName()));
    }

    @Override
    protected AbstractSchemeEvent createSchemeCreatedEvent(Scheme scheme) {
        return new TimesheetSchemeCreatedEvent(scheme);
    }

    @Nullable
    @Override
    protected Object createSchemeEntityDeletedEvent(GenericValue entity) {
        // The event takes the row's scheme column and the entity rebuilt by makeSchemeEntity.
        return new TimesheetSchemeEntityDeletedEvent(entity.getLong("scheme"), makeSchemeEntity(entity));
    }

    @Nonnull
    @Override
    protected AbstractSchemeRemovedFromProjectEvent createSchemeRemovedFromProjectEvent(Scheme scheme, Project project) {
        return new TimesheetSchemeRemovedToProjectEvent(scheme, project);
    }

    @Override
    protected AbstractSchemeUpdatedEvent createSchemeUpdatedEvent(Scheme scheme, Scheme originalScheme) {
        return new TimesheetSchemeUpdatedEvent(scheme, originalScheme);
    }

    /**
     * Uses the four-argument constructor, so entities rebuilt from rows keep their row id and
     * scheme id, unlike entities built in memory.
     */
    protected SchemeEntity makeSchemeEntity(GenericValue _gvSchemeEntity) {
        TimesheetSchemeEntity schemeEntity =
                new TimesheetSchemeEntity(_gvSchemeEntity.getLong("id"),
                        _gvSchemeEntity.getString("itemType"),
                        _gvSchemeEntity.getLong("itemId"),
                        _gvSchemeEntity.getLong("scheme"));
        return schemeEntity;
    }

}
