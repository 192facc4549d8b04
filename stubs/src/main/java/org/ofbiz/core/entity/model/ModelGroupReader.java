// Stand-in for the host's entity engine (OfBiz): the group (data source) of each entity.
package org.ofbiz.core.entity.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelGroupReader
{
    /**
     * Nothing fills this in the stub; the host's reader loads it from its entity group files.
     */
    private final Map<String, String> groupCache = new ConcurrentHashMap<String, String>();

    public Map<String, String> getGroupCache()
    {
        return groupCache;
    }
}
