// Stand-in for the host's caches: values by key, computed on first use.
package com.atlassian.cache;

public interface Cache<K, V>
{
    V get(K key);

    void remove(K key);

    void removeAll();
}
