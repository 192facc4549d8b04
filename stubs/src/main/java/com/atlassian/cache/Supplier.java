// Stand-in for the host's caches: computes the value of a cached reference.
package com.atlassian.cache;

public interface Supplier<V>
{
    V get();
}
