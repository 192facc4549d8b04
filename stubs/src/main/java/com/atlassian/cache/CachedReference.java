// Stand-in for the host's caches: a value computed on first use, until reset.
package com.atlassian.cache;

public interface CachedReference<V>
{
    V get();

    void reset();
}
