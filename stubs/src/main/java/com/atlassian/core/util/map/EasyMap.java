// Stand-in for the host (Atlassian core): builds small maps.
package com.atlassian.core.util.map;

import java.util.HashMap;
import java.util.Map;

public class EasyMap
{
    public static Map build(Object key, Object value)
    {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }
}
