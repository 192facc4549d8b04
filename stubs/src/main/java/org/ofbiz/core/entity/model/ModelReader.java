// Stand-in for the host's entity engine (OfBiz): the entity definitions, by entity name.
package org.ofbiz.core.entity.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelReader
{
    private final Map<String, ModelEntity> entityCache = new ConcurrentHashMap<String, ModelEntity>();

    public Map<String, ModelEntity> getEntityCache()
    {
        return entityCache;
    }

    public ModelEntity getModelEntity(String entityName)
    {
        return entityCache.get(entityName);
    }
}
