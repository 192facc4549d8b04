// Stand-in for the host's caches: computes the value of a key.
package com.atlassian.cache;

public interface CacheLoader<K, V>
{
    V load(K key);
}
