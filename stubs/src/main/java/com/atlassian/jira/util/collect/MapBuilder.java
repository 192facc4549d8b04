// Stand-in for the host (Jira): builds maps, keeping the order of insertion.
package com.atlassian.jira.util.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder<K, V>
{
    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public static <K, V> MapBuilder<K, V> newBuilder()
    {
        return new MapBuilder<K, V>();
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> build(Object... keysAndValues)
    {
        MapBuilder<K, V> builder = newBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
        {
            builder.add((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return builder.toMap();
    }

    public MapBuilder<K, V> add(K key, V value)
    {
        map.put(key, value);
        return this;
    }

    public MapBuilder<K, V> addAll(Map<? extends K, ? extends V> values)
    {
        map.putAll(values);
        return this;
    }

    public Map<K, V> toMutableMap()
    {
        return new LinkedHashMap<K, V>(map);
    }

    /**
     * This gives a mutable copy, as toMutableMap does; Jira's toMap gives an unmodifiable map.
     */
    public Map<K, V> toMap()
    {
        return new LinkedHashMap<K, V>(map);
    }
}
