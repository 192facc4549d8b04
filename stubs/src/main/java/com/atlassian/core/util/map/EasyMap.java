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

    public static Map build(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3)
    {
        Map map = build(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return map;
    }

    public static Map build(Object key1, Object value1, Object key2, Object value2, Object key3, Object value3, Object key4, Object value4)
    {
        Map map = build(key1, value1, key2, value2, key3, value3);
        map.put(key4, value4);
        return map;
    }
}
