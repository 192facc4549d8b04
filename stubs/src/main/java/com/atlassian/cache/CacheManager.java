// Stand-in for the host's caches: the cache manager.
package com.atlassian.cache;

public interface CacheManager
{
    <V> CachedReference<V> getCachedReference(Class<?> owner, String name, Supplier<V> supplier);

    <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);
}
