/*
 * Stores worklog types as OfBiz entities and serves them from a cached snapshot. The constructor
 * builds a CachedReference whose loader reads every entity ordered by ascending sequence and maps
 * them by id in that order; reads go through this snapshot. Create and update write to the
 * database and then reset the reference, so the next read reloads. A new type gets its id from the
 * delegator's id sequence and a sequence one past the highest existing one. Usages are found
 * through a child relation and turned into extended worklogs by the worklog service.
 */
package fr.garbelia.myaatm.config.service;

import com.atlassian.cache.CacheManager;
import com.atlassian.cache.Supplier;
import com.atlassian.jira.config.DefaultConstantsManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.util.dbc.Assertions;
import com.google.common.collect.Lists;

import fr.garbelia.common.issue.constants.GenericConstant;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.ao.service.WorklogTypeService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeImpl;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class WorklogTypeOfBizService extends GenericConstantOfBizService<WorklogType> implements WorklogTypeService<WorklogType> {
	
	/**
	 * Entity name used to read all types, to insert new rows and to draw the next id.
	 */
	public static final String WORKLOGTYPE_CONSTANT_TYPE = "WorklogType";
	public static final String WORKLOGTYPE_CONSTANT_FIELD = "worklogtype";
	/**
	 * Relation followed from a worklog type's entity to the entities that reference it.
	 */
	public static final String WORKLOGTYPE_CONSTANT_CHILD_RELATION = "ChildWorklogExt";
	private Logger log = Logger.getLogger(WorklogTypeOfBizService.class);
	
	/**
     * Worklog service.
     */
    private final MinyaaWorklogService minyaaWorklogService;

    /**
     * Application properties.
     */
    private final ApplicationProperties applicationProperties;


    /**
     * Public constructor.
     */
    public WorklogTypeOfBizService(final ApplicationProperties _applicationProperties, final OfBizDelegator _ofBizDelegator, final CacheManager _cacheManager, final MinyaaWorklogService _minyaaWorklogService)
    {
    	super(_ofBizDelegator);
        applicationProperties = _applicationProperties;
        minyaaWorklogService = _minyaaWorklogService;
        // Must run here: every read and clearCaches go through genericConstantCache, which stays
        // null until this assigns it.
        createCachedReferences(_cacheManager);
    }	
	
    /**
     * Loader for worklogType cache.
     */
    private class WorklogTypeCacheLoader implements Supplier<ConstantsCache<WorklogType>>
    {
        @Override
        public ConstantsCache<WorklogType> get()
        {
            // Rows come back ordered by the inherited "sequence ASC" list.
            final List<GenericValue> worklogTypes = getConstants(getConstantType());
            final Map<Integer, WorklogType> constantObjectsMap = new LinkedHashMap<Integer, WorklogType>();

            // getConstants returns null when the read fails, so a null or empty result gives an
            // empty map and reads then find no types.
            if ((worklogTypes != null) && (!worklogTypes.isEmpty()))
            {
                for (GenericValue worklogTypeGV : worklogTypes)
                {

                	WorklogTypeImpl worklogType = new WorklogTypeImpl(worklogTypeGV);
                    // LinkedHashMap keeps the sequence order, so getWorklogTypes lists types by
                    // ascending sequence; a repeated id would replace the earlier object but keep
                    // its place.
                    constantObjectsMap.put(worklogType.getId(), worklogType);
                }
            }
            return new ConstantsCache<WorklogType>(worklogTypes, constantObjectsMap);
        }
    }	

	/**
	 * Gets the constant type.
	 *
	 * @return the constant type name
	 */
	protected String getConstantType()
	{
		return WORKLOGTYPE_CONSTANT_TYPE;
	}    
    
	private void createCachedReferences(CacheManager _cacheManager)
    {
    	// The loader runs on the first get after creation or after a reset.
    	this.genericConstantCache = _cacheManager.getCachedReference(DefaultConstantsManager.class, "worklogTypeCache", new WorklogTypeCacheLoader());
    	
    }
	
	protected String getGenericConstantField()
	{
		return WORKLOGTYPE_CONSTANT_FIELD;
	}    

	@Override
	public WorklogType updateWorklogType(final Integer _id, final String _name, final String _description,
										 final String _iconUrl, final String _statusColor, final Long _linkedRole, final Long _sequence) {
	
		WorklogTypeImpl worklogTypeImpl = null;
        // The description is not checked and may be blank or null.
        Assertions.notNull("id", _id);
        Assertions.notBlank("name", _name);
        Assertions.notBlank("iconUrl", _iconUrl);
        Assertions.notBlank("color", _statusColor);
		
		// Do not allow rename or WorklogType if the name is already in use by a different WorklogType
		for (WorklogType worklogType : getWorklogTypes()) {
			// Names compare without case, and the type's own id is excluded. Example: renaming id
			// 3 to "meeting" while id 5 is "Meeting" throws, but renaming id 5 to "MEETING"
			// passes.
			if (_name.equalsIgnoreCase(worklogType.getName()) && (!_id.equals(worklogType.getId()))) {
				throw new IllegalStateException("Cannot rename WorklogType. A WorklogType with the name '" + _name + "' exists already.");
			}
		}

		//
		// Update WorklogType value object with specified values
		//
		try
		{			
            // This is the object held in the cached map, so the setters change it before store
            // runs.
            worklogTypeImpl = (WorklogTypeImpl) getWorklogType(_id);
            worklogTypeImpl.setName(_name);
            worklogTypeImpl.setDescription(_description);
            worklogTypeImpl.setIconUrl(_iconUrl);
            worklogTypeImpl.setColor(_statusColor);
            worklogTypeImpl.setLinkedRole(_linkedRole);
            // A store failure is rethrown as DataAccessException carrying the requested name.
            worklogTypeImpl.getGenericValue().store();
			
			// Reset so the next read reloads the stored values from the database.
			clearCaches();
			
			return worklogTypeImpl;
		}
		catch (GenericEntityException e)
		{
			throw new DataAccessException("Failed to update WorklogType '" + _name + "'", e);
		}
	}

	/**
	 * Creates a WorklogType entity from the given fields.
	 */
	protected GenericValue createConstant(Map<String, Object> fields) {
		// createValue inserts the row and returns its GenericValue.
		return ofBizDelegator.createValue(WORKLOGTYPE_CONSTANT_TYPE, fields);
	}

	@Override
    public void deleteWorklogType(final Integer _id) throws GenericConstantException
    {
        Assertions.notNull("id", _id);

        // An unknown id is reported as IllegalArgumentException before anything is removed.
        WorklogType worklogType = getWorklogType(_id);
        if (worklogType == null)
        {
            throw new IllegalArgumentException("A WorklogType with id '" + _id + "' does not exist.");
        }

        deleteWorklogType(worklogType);
    }	

	@Override
	public Collection<ExtendedWorklog> getMatchingWorklogs(WorklogType _worklogType) {
		// Follows the child relation from the type's entity; a lookup error comes out as a
		// RuntimeException from getMatchingObjects, not as an empty result.
		final List<GenericValue> matchingObjects = getMatchingObjects(_worklogType);
		return minyaaWorklogService.convertToExtendedWorklog(matchingObjects);
	}

	@Override
	protected String getChildRelation() {
		return WORKLOGTYPE_CONSTANT_CHILD_RELATION;
	}

	@Override
	protected void postProcess(GenericConstant _genericConstant) {
		// Called after a removal: when the removed id is the configured default, the default
		// property is cleared. Example: removing id 4 while the property holds "4" sets it to
		// null; if the property is unset, equals(null) is false and nothing changes.
		final String worklogTypeId = String.valueOf(_genericConstant.getId());
        final String defaultWorklogType = applicationProperties.getString("jira.constant.default.worklogtype");
		if (worklogTypeId.equals(defaultWorklogType)) {
			applicationProperties.setString("jira.constant.default.worklogtype", null);
		}
	}

	@Override
	public void deleteWorklogType(final WorklogType _worklogType) throws GenericConstantException
    {
        try
        {
            // The single-argument removeConstant deletes only the type's own entity; its
            // GenericEntityException becomes the checked GenericConstantException.
            removeConstant(_worklogType);
        }
        catch (GenericEntityException e)
        {
            throw new GenericConstantException(e);
        }
    }	

	@Override
	public WorklogType getWorklogType(final Integer _id) {
        // An id that is not in the snapshot gives null.
        return genericConstantCache.get().getObject(_id);
	}

	@Override
	public WorklogType getWorklogTypeByName(String _name) {
		return null;
	}

	@Override
	public List<WorklogType> getWorklogTypes() {
		// A new list, so callers can change it without touching the map's values view inside the
		// cache.
		return Lists.newArrayList(genericConstantCache.get().getObjects());
	}

	@Override
	public void storeWorklogTypes(Collection<WorklogType> _worklogTypes) throws GenericConstantException {
        try
        {
            // Each type must be a WorklogTypeImpl; entities are stored one by one, so a failure
            // part way leaves the earlier ones stored.
            for (WorklogType worklogType : _worklogTypes)
            {
            	final WorklogTypeImpl impl = (WorklogTypeImpl) worklogType;
                impl.getGenericValue().store();
            }
        }
        catch (GenericEntityException e)
        {
            throw new GenericConstantException(e);
        }
	}
	
    /**
     * Builds the entity field map for createValue; keys are the entity's field names. Name, icon
     * URL and color must not be blank, while description, linked role and sequence may be null.
     */
    public Map<String, Object> builFieldsMap(final String _name,
											 final String _description,
											 final String _iconUrl,
											 final String _statusColor,
											 final Long _linkedRole,
											 final Long _sequence)
    {

        Assertions.notBlank("name", _name);
        Assertions.notBlank("iconUrl", _iconUrl);
        Assertions.notBlank("color", _statusColor);

        final Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("name", _name);
        fields.put("description", _description);
        fields.put("iconurl", _iconUrl);
        fields.put("statusColor", _statusColor);
        fields.put("linkedRole", _linkedRole);
        fields.put("sequence", _sequence);

        return fields;
    }	

	@Override
	public WorklogType createWorklogType(final Integer _id, final String _name, final String _description,
										 final String _iconUrl, final String _statusColor, final Long _linkedRole, final Long _sequence) {

        final Map<String, Object> fields = builFieldsMap(_name, _description, _iconUrl, _statusColor, _linkedRole, _sequence);
        // The caller's id and sequence are stored as given, with the id as a string.
        fields.put("id", _id.toString());

        final GenericValue constantGV = createConstant(fields);
        clearCaches();

        return new WorklogTypeImpl(constantGV);	
	}

	@Override
	public WorklogType createWorklogType(final String _name, final String _description, final String _iconUrl,
										 final String _statusColor, final Long _linkedRole, final Long _sequence) {

    	try
        {
            // Places the new type last. Example: existing sequences 1, 2 and 5 give 6; with no
            // types the maximum starts at 0, giving 1.
            final Map<String, Object> fields = builFieldsMap(_name, _description, _iconUrl, _statusColor, _linkedRole, new Long(getMaxSequenceNo()  + 1));
            // The id comes from the delegator's sequence for the entity name; a failure there or
            // in the insert becomes DataAccessException.
            fields.put("id", getNextStringId());

            final GenericValue constantGV = createConstant(fields);
            clearCaches();

            return new WorklogTypeImpl(constantGV);
        }
    	catch (GenericEntityException ex)
        {
            throw new DataAccessException("Failed to create a WorklogType with name '" + _name + "'", ex);
        }
	}

	@Override
	protected List<WorklogType> getAllValues() {
		// Feeds getMaxSequenceNo with a fresh list read through the cache.
		return Lists.newArrayList(getWorklogTypes());
	}
}
