// Stand-in for the host's caches: in-memory caches and cached references.
package com.atlassian.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ignores the cache settings, so values stay until removed, and each call makes a new cache, where
 * the host's manager hands back the one already made under that name.
 */
public class MemoryCacheManager implements CacheManager
{
    public <V> CachedReference<V> getCachedReference(Class<?> owner, String name, Supplier<V> supplier)
    {
        return new CachedReference<V>()
        {
            private volatile V value;

            public synchronized V get()
            {
                if (value == null)
                {
                    value = supplier.get();
                }
                return value;
            }

            public void reset()
            {
                value = null;
            }
        };
    }

    public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings)
    {
        Map<K, V> values = new ConcurrentHashMap<K, V>();
        return new Cache<K, V>()
        {
            public V get(K key)
            {
                V value = values.get(key);
                if (value == null)
                {
                    value = loader.load(key);
                    if (value != null)
                    {
                        values.put(key, value);
                    }
                }
                return value;
            }

            public void remove(K key)
            {
                values.remove(key);
            }

            public void removeAll()
            {
                values.clear();
            }
        };
    }
}
