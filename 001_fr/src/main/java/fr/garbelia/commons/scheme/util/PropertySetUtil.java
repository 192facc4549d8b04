package fr.garbelia.commons.scheme.util;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;

import org.ofbiz.core.entity.GenericEntityException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Property sets kept per entity name and item id (the settings of a scheme entity).
 */
public class PropertySetUtil {
    /**
     * One memory property set per "entityName:id" key, shared by every caller for the life of the
     * process.
     */
    private static final Map<String, PropertySet> propertySets = new ConcurrentHashMap<String, PropertySet>();

    private static final Map<String, AtomicLong> lastIds = new ConcurrentHashMap<String, AtomicLong>();

    /**
     * Creates the property set of an item; with no id, the next id of the entity is taken. The id
     * is stored in the set under "id".
     */
    public static PropertySet createPropertySet(String entityName, Long id) throws GenericEntityException {
        // Each entity name has its own counter, starting at zero, so the first id-less call gives
        // 1.
        AtomicLong lastId = lastIds.computeIfAbsent(entityName, name -> new AtomicLong());
        if (id == null) {
            id = lastId.incrementAndGet();
        } else {
            // Keeps the counter at the highest id seen, so a later id-less call never reuses a
            // given one: ids 5 and then none give 5 and 6.
            lastId.accumulateAndGet(id, Math::max);
        }
        PropertySet propertySet = getPropertySet(entityName, id);
        propertySet.setLong("id", id);
        return propertySet;
    }

    public static PropertySet getPropertySet(String entityName, Long id) {
        return propertySets.computeIfAbsent(entityName + ":" + id, key -> PropertySetManager.getInstance("memory", null));
    }
}
