package fr.garbelia.myaatm.config.service;

import com.atlassian.cache.CachedReference;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.google.common.collect.Lists;

import fr.garbelia.common.issue.constants.GenericConstant;
import fr.garbelia.common.issue.constants.GenericConstantImpl;
import fr.garbelia.logger.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

/**
 * Base for entity-backed constants stored through OfBiz, kept in a cache the subclass must create
 * by setting genericConstantCache.
 */
public abstract class GenericConstantOfBizService<T extends GenericConstant> {

	private Logger log = Logger.getLogger(GenericConstantOfBizService.class);
	
    /**
     * Sequence order, so lists read from the store keep the configured display order.
     */
    protected static final List<String> ORDER_BY_LIST = Lists.newArrayList("sequence ASC");
    
    protected final OfBizDelegator ofBizDelegator;
    
    /**
     * Reference to generic constants cache.
     */
    protected CachedReference<ConstantsCache<T>> genericConstantCache;
    
    /**
     * Public constructor.
     */
    public GenericConstantOfBizService(final OfBizDelegator _ofBizDelegator)
    {
        this.ofBizDelegator = _ofBizDelegator;
    }
    
    /**
     * Abstract method to get Generic Field associated with impl.
     */
    protected abstract String getGenericConstantField();
    
    /**
     * Abstract method to get the constant type associated with impl.
     */
    protected abstract String getConstantType();
    
    /**
     * Abstract method to get child relation associated with impl.
     */
    protected abstract String getChildRelation();
	
    /**
     * Abstract method to get all GenericConstants
     */
    protected abstract List<T> getAllValues();
	
	/**
	 * Helper class for storing GVs and Objects within the cache.
	 */
	protected static class ConstantsCache<T extends GenericConstant>
	{
		/**
		 * List of GenericValues representing Constants.
		 */
		private final List<GenericValue> gvList;
		/**
		 * Subclasses should fill this with an insertion-ordered map so getObjects keeps sequence
		 * order.
		 */
		private final Map<Integer, T> idObjectMap;

		public ConstantsCache(final List<GenericValue> _gvList, final Map<Integer, T> _idObjectMap)
		{
			this.gvList = _gvList;
			this.idObjectMap = _idObjectMap;
		}
		
		List<GenericValue> getGenericValues() {
			return gvList;
		}

		Collection<T> getObjects() {
			return idObjectMap.values();
		}

		T getObject(Integer _id) {
			return idObjectMap.get(_id);
		}
	}

	/**
	 * Reads the GenericValue elements of the given type, ordered by sequence.
	 * 
	 */
	protected List<GenericValue> getConstants(String genericConstantField)
	{
		return getConstantsWithSort(genericConstantField, ORDER_BY_LIST);
	}

	protected List<GenericValue> getConstantsWithSort(String genericConstantField, List sortList)
	{
		try
		{
			List<GenericValue> gvs = ofBizDelegator.findAll(genericConstantField, sortList);
			// Read-only view, since the list is shared by everyone reading the cache.
			return Collections.unmodifiableList(Collections.synchronizedList(gvs));
		}
		catch (Exception e)
		{
			log.error("Error getting constants of type: " + genericConstantField + " : " + e, e);
		}

		// Null on read failure, not an empty list; callers must check for it.
		return null;
	}

	protected String getNextStringId() throws GenericEntityException
	{
		return ofBizDelegator.getDelegatorInterface().getNextSeqId(getConstantType()).toString();
	}

	/**
	 * Highest sequence among all constants, 0 when there are none; for example sequences 1, 4, 2
	 * give 4, so a new one gets 5.
	 */
	protected long getMaxSequenceNo()
	{
		long maxSequence = 0;

		for (final T genericConstant : getAllValues())
		{
			final long thisSequence = genericConstant.getSequence();
			if (thisSequence > maxSequence)
			{
				maxSequence = thisSequence;
			}
		}

		return maxSequence;
	}	
	
    /**
     * Gets the objects related to this constant through the child relation.
     */
    public List<GenericValue> getMatchingObjects(final GenericConstant constant) {
    	try {
			// Only works for GenericConstantImpl instances; other GenericConstant types fail the
			// cast.
			return ((GenericConstantImpl) constant).getGenericValue().getRelated(getChildRelation());
		} catch (GenericEntityException e) {
			// A lookup error is passed on rather than read as no usages, so a removal stops
			// before deleting anything.
			throw new RuntimeException("Error reading usages of constant: " + e, e);
		}
    }	
	
	protected void removeConstant(GenericConstant _constant) throws GenericEntityException {
			GenericValue constantGv = ((GenericConstantImpl)_constant).getGenericValue();
			constantGv.remove();
	}
	
	/**
	 * Remove a GenericConstant, setting null where it is used if newId null. 
	 * Otherwise, replace matching key with newId.
	 * 
	 * @param fieldName
	 * @param constant
	 * @param _newId 
	 * @throws IndexException 
	 */
	protected void removeConstant(String fieldName, GenericConstant constant, Integer _newId) throws GenericEntityException, IndexException {
		
		// Relinks every usage before deleting, so nothing is left pointing at the removed id; a
		// null _newId clears the reference.
		List<GenericValue> matchingUsage = getMatchingObjects(constant);
		Iterator<GenericValue> usageIterator = matchingUsage.iterator();
		while (usageIterator.hasNext()) {
			GenericValue usage = usageIterator.next();
			usage.set(fieldName, _newId);
		}
		ofBizDelegator.storeAll(matchingUsage);

		GenericValue constantGv = ((GenericConstantImpl)constant).getGenericValue();
		String constantId = constantGv.getString("id");
		constantGv.set("id", new Long(constantId));
		constantGv.set("id", constantId);
		constantGv.remove();

		// Cache reset comes after the delete so the next read reloads without the removed
		// constant.
		clearCaches();
		// Runs after removal so subclasses can drop settings that refer to the deleted id.
		postProcess(constant);
		return;
	}
	
	public void clearCaches() {
		genericConstantCache.reset();
	}
	
	protected abstract void postProcess(GenericConstant genericConstant);
}
